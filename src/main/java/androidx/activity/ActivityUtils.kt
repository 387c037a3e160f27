/*
 * Small stateless helpers: string builders that append numbers, characters and text in a fixed
 * order, arithmetic and hash-combining steps, and thin wrappers over internal Compose APIs, which
 * the file-level suppression makes reachable. Helpers that take a StringBuilder change the
 * caller's builder in place. The others start a new builder from their prefix.
 */
@file:JvmName("a_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.activity

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.snapshots.unsupported
import androidx.compose.runtime.throwIllegalStateException
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.internal.throwIllegalStateExceptionForNullCheck
import androidx.compose.ui.node.LayoutNode
import errors.UnreachableException

/**
 * Adds offset before calling back, so value 3 and offset 4 invoke callback(7); the callback's
 * return value is dropped.
 */
fun A(value: Int, offset: Int, callback: (Int) -> Any?) {
    callback(value + offset)
}

// 恢复画布状态并还原绘制尺寸
@JvmName("B")
fun B(context: DrawContext, size: Size) {
    // Restore pops canvas state saved earlier, so this needs a matching save first; the size is
    // then reset to the one the caller recorded.
    context.canvas.restore()
    context.size = size
}

fun C(builder: StringBuilder, number: Int, first: String, second: String, third: String) {
    // Appends in argument order into the caller's builder, so 5, "a", "b", "c" leaves "5abc" after
    // any existing text.
    builder.append(number)
    builder.append(first)
    builder.append(second)
    builder.append(third)
}

fun D(builder: StringBuilder, number: Int, first: String, second: String, third: String) {
    builder.append(number)
    builder.append(first)
    builder.append(second)
    builder.append(third)
    // Builds the same text as C, then passes the builder's whole contents, including anything it
    // held before, as the message.
    throwIllegalStateException(builder.toString())
}

fun a(angle: Double, amplitude: Double, offset: Double): Double {
    // The angle is in radians: angle π/2, amplitude 2 and offset 1 give 1·2 + 1 = 3.
    return Math.sin(angle) * amplitude + offset
}

fun b(value: Float, origin: Float, scale: Float, offset: Float): Float {
    // Shifts by origin, scales, then shifts by offset: value 10, origin 4, scale 2 and offset 1
    // give 13.
    return (value - origin) * scale + offset
}

fun c(value: Float, hash: Int, multiplier: Int): Int {
    // Int arithmetic here wraps on overflow rather than failing.
    return (value.hashCode() + hash) * multiplier
}

@Suppress("EXPOSED_PARAMETER_TYPE")
fun d(node: LayoutNode): Int {
    return node.nodes.head.aggregateChildKindSet
}

fun e(flag: Boolean, hash: Int, multiplier: Int): Int {
    // Boolean.hashCode is 1231 for true and 1237 for false, so flag true, hash 0 and multiplier 31
    // give 38161.
    return (flag.hashCode() + hash) * multiplier
}

fun f(): UnreachableException {
    // The new UnreachableException is returned only if unsupported() returns normally.
    unsupported()
    return UnreachableException()
}

fun g(message: String): UnreachableException {
    throwIllegalStateExceptionForNullCheck(message)
    return UnreachableException()
}

// 移除从末尾数第 offset 个元素
fun h(offset: Int, vector: MutableVector<*>): Any? {
    // Offset 1 removes the last element: with size 5 and offset 1, index 4 is removed. Offset must
    // lie in 1..size, and the removed element is returned.
    return vector.removeAt(vector.size - offset)
}

fun i(number: Int, prefix: String): String {
    return StringBuilder(prefix).append(number).toString()
}

fun j(prefix: String, number: Int, suffix: Char): String {
    // j("x", 3, ']') returns "x3]".
    return StringBuilder(prefix).append(number).append(suffix).toString()
}

fun k(prefix: String, number: Int, suffix: String): String {
    return StringBuilder(prefix).append(number).append(suffix).toString()
}

fun l(first: String, second: String): String {
    return first + second
}

fun m(first: String, second: String, third: String): String {
    return StringBuilder(first).append(second).append(third).toString()
}

fun n(builder: StringBuilder, suffix: Char, message: String): String {
    // The suffix stays in the caller's builder after its text is returned.
    builder.append(suffix)
    return builder.toString()
}

fun o(builder: StringBuilder, value: Float, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun p(builder: StringBuilder, number: Int, suffix: Char): String {
    builder.append(number)
    builder.append(suffix)
    return builder.toString()
}

fun q(builder: StringBuilder, text: String, suffix: Char): String {
    builder.append(text)
    builder.append(suffix)
    return builder.toString()
}

// 先追加数字，再追加文本
fun r(builder: StringBuilder, text: String, number: Int): String {
    // Builder "a", text "b" and number 3 yield "a3b".
    builder.append(number)
    builder.append(text)
    return builder.toString()
}

fun s(first: Int, second: Int, prefix: String, middle: String, suffix: String): StringBuilder {
    // s(1, 2, "(", ", ", ")") builds "(1, 2)". The builder is returned so more text can be
    // appended.
    return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix)
}

fun t(
    value: CharSequence,
    valueName: String,
    other: CharSequence,
    otherName: String,
    prefix: CharSequence
): StringBuilder {
    return StringBuilder().append(prefix)
}

fun u(
    value: CharSequence,
    valueName: String,
    transform: Function1<*, *>,
    transformName: String,
    prefix: CharSequence
): StringBuilder {
    return StringBuilder().append(prefix)
}

fun v(
    value: CharSequence,
    valueName: String,
    function: Function2<*, *, *>,
    functionName: String,
    prefix: CharSequence
): StringBuilder {
    return StringBuilder().append(prefix)
}

fun w(text: String): StringBuilder {
    return StringBuilder().append(text)
}

fun x(prefix: String, number: Int, suffix: String): StringBuilder {
    return StringBuilder(prefix).append(number).append(suffix)
}

fun y(value: String, valueName: String): StringBuilder {
    return StringBuilder()
}

fun z(first: String, second: String, third: String): StringBuilder {
    return StringBuilder(first).append(second).append(third)
}
