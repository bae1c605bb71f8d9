package bus.models

/**
  * Definice typu zdroje coz je konkretni "profil"
  * @param id Id
  * @param url Url endpointu "serveru", kde je typ zdroje dostupny. Napr. 'http://localhost:8001/fhir'. Nejde o url profilu
  * @param projectName Jmeno projektu, kter je vlastnikem tohoto typu zdroje
  * @param name Jmeno tohoto typu zdroje
  * @param propertyDefs Definice properties (vlastnosti, parametru) zdroje
  * @param label Jmeno pro UI (public)
  */
case class ResourceType (
  id: Option[String],
  url: String,
  projectName: String,
  name: String,
  propertyDefs: Seq[PropertyDef] = Nil,
  label: String = ""
) extends GenericDoc {
  /**
   * Only url, projectName and name go into the URI, so id and label never change it.
   */
  lazy val resourceTypeUri = ResourceType.resourceTypeUri(url, projectName, name)
}

object ResourceType {
  /**
   * The id starts as None, and url and projectName are copied from the endpoint.
   */
  def atEndpoint(
    endpoint: Endpoint,
    name: String,
    propertyDefs: Seq[PropertyDef] = Nil,
    label: String = ""
  ): ResourceType = ResourceType(None, endpoint.url, endpoint.projectName, name, propertyDefs, label)

  def resourceTypeUri(url: String, projectName: String, name: String): String = s"$url:$projectName:$name"
}
