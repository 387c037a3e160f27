/*
 * Reads fields from a Parcel laid out as length-prefixed records. Each field starts with an int
 * header whose upper 16 bits give the body size, or mark that the size follows as a separate int.
 * The nullable readers resolve that size, remember the start, read the value and then seek to
 * start + size, so a size of 0 yields null. readHeader checks an object header and returns the end
 * position that validateEndPosition later compares against. Alongside these are a coroutine
 * starter, width-capped Fragment dialogs built by createFixedWidthDialog, and a host-block status
 * binder.
 */
package app.parcel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import com.norritro.vpn.R
import com.norritro.vpn.RoutingStore
import com.norritro.vpn.databinding.DialogHostBlockBinding
import com.norritro.vpn.databinding.DialogModernNotificationBinding
import com.norritro.vpn.databinding.DialogModernTipBinding
import java.math.BigDecimal
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.min
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.Continuation
import kotlinx.coroutines.internal.resumeCancellableWith
import parsing.ParcelParseException

// 字段头的高 16 位不全为 1 时即为长度，否则长度存放在随后的 int 中
fun readSize(header: Int, parcel: Parcel): Int {
    // Header 0x00080002 has upper bits 0x0008, giving size 8. Header 0xFFFF0002 takes the size
    // from the next int, which moves the position on by 4.
    return if (header and -0x10000 != -0x10000) {
        header.ushr(16).toChar().code
    } else {
        parcel.readInt()
    }
}

fun validateEndPosition(end: Int, parcel: Parcel) {
    val position = parcel.dataPosition()
    // After an object's fields are read, the position must equal the end from readHeader; any
    // other value means the fields consumed more or less than declared.
    if (position != end) throw ParcelParseException("Overread allowed size end=$end", parcel)
}

fun validateSize(parcel: Parcel, header: Int, expected: Int) {
    // The size is resolved first, which may consume the extended size int, so fixed-width reads
    // start at the body.
    val size = readSize(header, parcel)
    if (size != expected) throw ParcelParseException(
        "Expected size $expected got $size (0x${Integer.toHexString(size)})",
        parcel
    )
}

fun checkSize(parcel: Parcel, size: Int, expected: Int) {
    if (size != expected) throw ParcelParseException(
        "Expected size $expected got $size (0x${Integer.toHexString(size)})",
        parcel
    )
}

fun skipField(header: Int, parcel: Parcel) {
    val size = readSize(header, parcel)
    // Only the declared size is used, so this moves past a field of any type, including one the
    // caller does not parse.
    parcel.setDataPosition(parcel.dataPosition() + size)
}

fun readBoolean(header: Int, parcel: Parcel): Boolean {
    validateSize(parcel, header, 4)
    return parcel.readInt() != 0
}

fun readBundle(header: Int, parcel: Parcel): Bundle? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    // A zero size marks a null field and nothing past the size is read. Otherwise the seek to
    // start + size lands on the next header even if readBundle read fewer bytes.
    return if (size == 0) {
        null
    } else {
        val value = parcel.readBundle()
        parcel.setDataPosition(start + size)
        value
    }
}

fun readByteArray(header: Int, parcel: Parcel): ByteArray? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        val it = parcel.createByteArray()
        parcel.setDataPosition(start + size)
        it
    }
}

fun readIntArray(header: Int, parcel: Parcel): IntArray? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        val it = parcel.createIntArray()
        parcel.setDataPosition(start + size)
        it
    }
}

fun readStringArrayList(header: Int, parcel: Parcel): ArrayList<String>? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        val it = parcel.createStringArrayList()
        parcel.setDataPosition(start + size)
        it
    }
}

fun readString(header: Int, parcel: Parcel): String? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        val it = parcel.readString()
        parcel.setDataPosition(start + size)
        it
    }
}

fun <T : Parcelable> readParcelable(
    parcel: Parcel,
    header: Int,
    creator: Parcelable.Creator<T>
): T? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        // The creator reads the body; the seek after it makes the declared size, not the creator,
        // decide where the next field starts.
        val it = creator.createFromParcel(parcel)
        parcel.setDataPosition(start + size)
        it
    }
}

fun <T> readTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        val it = parcel.createTypedArray(creator)
        parcel.setDataPosition(start + size)
        it
    }
}

fun <T> readTypedArrayList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T?>? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        val it = parcel.createTypedArrayList(creator)
        parcel.setDataPosition(start + size)
        it
    }
}

fun readInt(header: Int, parcel: Parcel): Int {
    validateSize(parcel, header, 4)
    return parcel.readInt()
}

fun readLong(header: Int, parcel: Parcel): Long {
    validateSize(parcel, header, 8)
    return parcel.readLong()
}

fun readBigDecimal(header: Int, parcel: Parcel): BigDecimal? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        val bytes = parcel.createByteArray()
        // The body holds big-endian two's-complement unscaled bytes and then an int scale: bytes
        // 04 D2 are 1234, and scale 2 gives 12.34.
        val scale = parcel.readInt()
        parcel.setDataPosition(start + size)
        val unscaledValue = BigInteger(bytes)
        BigDecimal(unscaledValue, scale)
    }
}

fun readIBinder(header: Int, parcel: Parcel): IBinder? {
    val size = readSize(header, parcel)
    val start = parcel.dataPosition()
    return if (size == 0) {
        null
    } else {
        val it = parcel.readStrongBinder()
        parcel.setDataPosition(start + size)
        it
    }
}

fun readHeader(parcel: Parcel): Int {
    // The size is read right after the header, so startPosition is the first byte of the object
    // body.
    val header = parcel.readInt()
    val size = readSize(header, parcel)
    val startPosition = parcel.dataPosition()
    // 对象头的低 16 位必须是 0x4F45
    if (header.toChar().code != 20293) throw ParcelParseException("Expected object header. Got 0x${Integer.toHexString(header)}", parcel)
    val endPosition = startPosition + size
    // end < start catches int overflow from a huge size, e.g. start 100 with size 0x7FFFFFF0 wraps
    // negative. end beyond dataSize rejects a size longer than the parcel.
    if (endPosition < startPosition || endPosition > parcel.dataSize()) throw ParcelParseException("Size read is invalid start=$startPosition end=$endPosition", parcel)
    return endPosition
}

fun requirePositiveParallelism(parallelism: Int) {
    // require throws IllegalArgumentException with this message for 0 or any negative level.
    require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
}

// UTF-8 续字节的取值为 0x80..0xBF（即 -128..-65）
fun isNotContinuationByte(value: Byte): Boolean {
    // Byte is signed, so values above -65 are ASCII 0..127 and lead bytes 0xC0..0xFF (-64..-1):
    // 0x41 gives true and 0x80 (-128) gives false.
    return value > -65
}

fun <E : Enum<E>> enumEntryListOf(entries: Array<E>): List<E> {
    // asList wraps the array without copying, so later writes to the array show through the list.
    return entries.asList()
}

fun <T> arrayIteratorOf(array: Array<T>): Iterator<T> {
    return array.iterator()
}

// 启动协程；启动失败时先把异常交给 completion，再继续抛出
@OptIn(InternalCoroutinesApi::class)
fun <T> startCoroutineCancellable(
    block: suspend Continuation<T>.() -> T,
    receiver: Continuation<T>,
    completion: Continuation<T>
) {
    try {
        // The coroutine is created without a dispatcher; intercepted wraps it with the one from
        // completion's context, and the first resume starts it.
        val continuation = block.createCoroutineUnintercepted(receiver, completion).intercepted()
        continuation.resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // completion gets the failure first, so anything waiting on it is resumed instead of left
        // hanging; the error then still reaches the caller.
        completion.resumeWith(Result.failure(e))
        throw e
    }
}

// 显示适配宽度的信息对话框
fun Fragment.showModernInfoDialog(title: String, content: String) {
    // A fragment with no context shows nothing and returns quietly.
    val context = this.context ?: return
    val binding = DialogModernNotificationBinding.inflate(layoutInflater)
    binding.titleText.text = title
    binding.contentText.text = content
    // 90% of the screen width, capped at 480 dp by createFixedWidthDialog.
    val widthPercent = 0.9
    val dialog = createFixedWidthDialog(context, binding.root, widthPercent)
    // The listener is set after the dialog exists because it captures the dialog to dismiss it.
    binding.okButton.setOnClickListener { dialog.dismiss() }
    dialog.show()
}

// 显示适配宽度的提示对话框
fun Fragment.showModernTipDialog(title: String?, message: String?) {
    val context = this.context ?: return
    val binding = DialogModernTipBinding.inflate(layoutInflater)
    binding.tvTipTitle.text = title
    binding.tvTipMessage.text = message
    val widthPercent = 0.88
    val dialog = createFixedWidthDialog(context, binding.root, widthPercent)
    binding.btnTipOk.setOnClickListener { dialog.dismiss() }
    dialog.show()
}

fun Fragment.createFixedWidthDialog(context: Context, view: View, widthPercent: Double): AppCompatDialog {
    val baseMaxDp = 480 // 上限宽度 (dp)
    val density = resources.displayMetrics.density
    // With density 2.0 the cap is 960 px. A 1080 px screen at 0.9 asks for 972 px, so the width
    // becomes 960.
    val maxWidthPx = (baseMaxDp * density).toInt()
    val desiredPx = (resources.displayMetrics.widthPixels * widthPercent).toInt()
    val finalWidth = min(desiredPx, maxWidthPx)

    val dialog = AppCompatDialog(context)
    // Window features must be requested before content is set, so this comes before
    // setContentView.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(view)

    // A transparent window background leaves only the inflated layout's own background visible.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // The width is fixed in pixels while the height follows the content.
    dialog.window?.setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    return dialog
}

// 小工具：绑定状态文本
fun bindHostBlockStatus(binding: DialogHostBlockBinding, context: Context) {
    val count = RoutingStore.getRemoteHostsCount(context)
    // 0, which is also the default when the key is missing, means no sync is recorded and selects
    // the "never" text.
    val lastSync = RoutingStore.getRoutingPrefs(context).getLong("remote_hosts_sync_at", 0)
    binding.statusText.text = if (lastSync > 0) {
        val dateStr = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(lastSync))
        // The format string receives the month-day hour:minute text first and the host count
        // second.
        context.getString(R.string.host_block_status_format, dateStr, count)
    } else {
        context.getString(R.string.host_block_status_never)
    }
}
