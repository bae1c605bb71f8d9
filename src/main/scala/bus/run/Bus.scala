/*
 * Mixes four traits into one type: lookup maps plus a shared RabbitMQ connection factory.
 */
package bus.run

trait Bus extends ResourceTypeMap with ResourceTypeRMap with EndpointRunMap with RabbitConnectionFactory
