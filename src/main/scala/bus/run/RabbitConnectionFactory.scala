/*
 * Gives each mixing object one Spring CachingConnectionFactory, built with its no-argument
 * constructor.
 */
package bus.run

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory

trait RabbitConnectionFactory {
  val rabbitConnFactory = new CachingConnectionFactory()
}
