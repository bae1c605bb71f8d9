package bus.utils

object Base64 {
  def encode(data: Array[Byte]) : String = {
    new sun.misc.BASE64Encoder().encode(data)
  }

  def decode(txt: String) : Array[Byte] = {
    new sun.misc.BASE64Decoder().decodeBuffer(txt)
  }
}
