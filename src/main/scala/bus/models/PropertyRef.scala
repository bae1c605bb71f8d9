package bus.models

import bus.utils.EvalTranslation

/**
  * Popis property (u FhirResource)
  * @param normPropertyName Jednoznacne jmeno property v ramci FhirResource, pod kterym je znama v DatamartItem
  * @param propertyName Jmeno property v ramci Endpointu (ve ForeignResource)
  * @param toNormExpr Namapovaci vyraz konvertujici z propertyName do normPropertyName
  * @param toEndExpr Namapovaci vyraz konvertujici z normPropertyName do propertyName
  * @param inBound Jestli properta chodi dovnitr) Pokud tato FMP zapisuje do datoveho martu, pak properta z endpointu, odkud pochazi tato FMP, se zapisuje, pokud inBound = true
  * @param outBound Jestli properta chodi ven) Obdobne jako inBound
  * @param priority Priorita, pokud je vic properites, ktere se mapuji na stejnou normPropertyName.
  * @param enumPairs Pokud se jedna o Coding nebo CodeableConcept, je zde namapovani kodu propertyName -> normPropertyName
  * @param hiddenForUi Property se nema zobrazovat v UI, ale je z ni mozne se ucit
  */
case class PropertyRef(
  normPropertyName: String,
  propertyName: String,
  toNormExpr: String = "",
  toEndExpr: String = "",
  inBound: Boolean = true,
  outBound: Boolean = true,
  priority: Int = 0,
  enumPairs: Seq[EnumPair] = Seq(),
  hiddenForUi: Boolean = false
) {
  // Prazdny vyraz znamena identitu
  def fce(expr: String): Any => Any =
    // A blank or whitespace-only expression falls back to identity. Any other text goes to
    // EvalTranslation, so "  " and "" both leave the value unchanged.
    if (expr.trim == "") identity
    else EvalTranslation(expr)

  // Predkompilovane funkce pro preklad hodnot
  lazy val toNormFce: Any => Any = fce(toNormExpr)
  /**
   * Both functions are lazy, so each one is built only on first use and then kept per instance. A
   * direction that is never read never evaluates its expression.
   */
  lazy val toEndFce: Any => Any = fce(toEndExpr)
}
