package parsing

import android.os.Parcel

/**
 * Thrown by the parcel readers in app.parcel when a field's header or size does not match what
 * they read; the message ends with the parcel's position and size.
 */
class ParcelParseException(message: String, parcel: Parcel) :
    RuntimeException("$message Parcel: pos=${parcel.dataPosition()} size=${parcel.dataSize()}")
