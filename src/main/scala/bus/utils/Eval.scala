package bus.utils

import scala.reflect.runtime.{currentMirror => m}
import scala.tools.reflect.ToolBox

object Eval {
  def apply[T](string: String) : T = {
    val toolbox = m.mkToolBox()
    val tree = toolbox.parse(string)
    toolbox.eval(tree).asInstanceOf[T]
  }
}

object EvalTranslation {
  def apply(expr: String) : ((Any) => Any) = {
    Eval[(Any) => Any](finalString(expr))
  }

  // Turns each non-blank line into a case clause of a function matching on its argument
  def finalString(in: String) : String = {
    val bodyAsLines : List[String] = in.linesIterator.toList.filter { s =>
      s.trim() != ""
    }.map { l =>
      """  case """+ (l.replaceAll("\\\\","\\\\\\\\"))
    }

    val body : String = bodyAsLines.mkString("\n")

    ("""
       |(p:Any) => p match {
       |"""+body+"""
       |}
    """).stripMargin
  }
}
