package bus.utils

object Base64 {
  def encode(data: Array[Byte]) : String = {
    // Output is wrapped into 76-character lines separated by CRLF.
    java.util.Base64.getMimeEncoder.encodeToString(data)
  }

  def decode(txt: String) : Array[Byte] = {
    // Ignores line breaks and other non-Base64 characters.
    java.util.Base64.getMimeDecoder.decode(txt)
  }
}
