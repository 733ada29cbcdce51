/*
 * Holds what one tutorial screen shows: title and content text, image and color resource ids,
 * animation settings, an optional second set of progress data and an optional link. The progress
 * values and the link can only be set through setProgressData and setLink. The model can travel
 * inside a Parcel, where writeToParcel and the private Parcel constructor must keep the same field
 * order. The link is written after a presence byte, and the progress state after a byte flag.
 */
package ru.tordarix.tutorialscreen

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class TutorialModel : Parcelable {
    var title: String? = null
    var content: String? = null
    var progressTitle: String? = null
        private set
    var progressContent: String? = null
        private set
    var buttonText: String? = null
        private set
    var imageResource: Int = 0
    var progressImageResource: Int = 0
        private set
    var backgroundColor: Int = 0
    var buttonBackground: Int = 0
        private set
    /**
     * Animation speed starts at 1.0f and the loop count at 0 unless a caller sets them.
     */
    var animationSpeed: Float = 1.toFloat()
    var animationLoopCount: Int = 0
    var link: Link? = null
        private set
    /**
     * Only setProgressData or a parcel carrying byte 1 sets this to true, and the setters shown
     * never reset it; callers read it through hasProgress().
     */
    private var hasProgress: Boolean = false


    //region Parcelable implementation
    constructor()

    /**
     * Reads values in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every later read to the wrong value.
     */
    private constructor(parcel: Parcel) {
        title = parcel.readString()
        content = parcel.readString()
        progressTitle = parcel.readString()
        progressContent = parcel.readString()
        buttonText = parcel.readString()
        imageResource = parcel.readInt()
        progressImageResource = parcel.readInt()
        backgroundColor = parcel.readInt()
        buttonBackground = parcel.readInt()
        animationSpeed = parcel.readFloat()
        animationLoopCount = parcel.readInt()
        // Byte 1 means true; any other byte means false.
        hasProgress = parcel.readByte().toInt() == 1

        // Presence byte: 1 means five link values follow, and 0 leaves link null with nothing more
        // to read.
        if (parcel.readByte().toInt() == 1) {
            // The !! throws NullPointerException on a null string; writeToParcel takes text and
            // ref from non-null Link properties.
            val text = parcel.readString()!!
            val ref = parcel.readString()!!
            val start = parcel.readInt()
            val end = parcel.readInt()
            val color = parcel.readInt()
            link = Link(text, ref, start, end, color)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(progressTitle)
        parcel.writeString(progressContent)
        parcel.writeString(buttonText)
        parcel.writeInt(imageResource)
        parcel.writeInt(progressImageResource)
        parcel.writeInt(backgroundColor)
        parcel.writeInt(buttonBackground)
        parcel.writeFloat(animationSpeed)
        parcel.writeInt(animationLoopCount)
        parcel.writeByte((if (hasProgress) 1 else 0).toByte())

        // A local copy is needed because a mutable property cannot be smart-cast after the null
        // check.
        val current = link
        if (current != null) {
            parcel.writeByte(1.toByte())
            parcel.writeString(current.text)
            parcel.writeString(current.ref)
            parcel.writeInt(current.start)
            parcel.writeInt(current.end)
            parcel.writeInt(current.color)
        } else {
            parcel.writeByte(0.toByte())
        }
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TutorialModel> = object : Parcelable.Creator<TutorialModel> {
            override fun createFromParcel(parcel: Parcel): TutorialModel? {
                return TutorialModel(parcel)
            }

            override fun newArray(size: Int): Array<TutorialModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * When no range is given, start and end stay -1.
     */
    inner class Link(val text: String, val ref: String, val start: Int = -1, val end: Int = -1, val color: Int = -1)
    //endregion

    @JvmOverloads
    fun setLink(text: String, link: String, color: Int = Color.WHITE) {
        this.link = Link(text, link, -1, -1, color)
    }

    @JvmOverloads
    fun setLink(text: String, link: String, start: Int, end: Int, color: Int = Color.WHITE) {
        // Same as the overload above, but stores the given start and end.
        this.link = Link(text, link, start, end, color)
    }

    /**
     * Sets all five progress values together, so a model with hasProgress() true always has its
     * progress fields set.
     */
    fun setProgressData(title: String, content: String, buttonText: String, progressImageResource: Int, buttonBackground: Int) {
        this.progressTitle = title
        this.progressContent = content
        this.buttonText = buttonText
        this.progressImageResource = progressImageResource
        this.buttonBackground = buttonBackground
        this@TutorialModel.hasProgress = true
    }

    fun hasProgress(): Boolean {
        return this@TutorialModel.hasProgress
    }
}
