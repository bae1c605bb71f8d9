/*
 * Unchecked, message-only exceptions that tell login, SSL certificate, access and write failures
 * apart.
 */
package bus.api

class LoginException(msg : String) extends RuntimeException(msg)

class SSLCertificateException(msg : String) extends RuntimeException(msg)

class AccessException(msg : String) extends RuntimeException(msg)

class WriteException(msg : String) extends RuntimeException(msg)
