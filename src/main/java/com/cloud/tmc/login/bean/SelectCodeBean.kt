/*
 * Represents an area entry for an index bar list, and can be passed between Android components as
 * a Parcelable.
 */
package com.cloud.tmc.login.bean

import android.os.Parcel
import android.os.Parcelable

import indexbar.IndexItemBean

data class SelectCodeBean(
    val areaTitle: String?,
    val code: String?,
    val firstLetter: String?,

) : IndexItemBean(), Parcelable {
    /**
     * Reads the three fields in the same order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    fun isShowSuspension(): Boolean {
        return true
    }

    /**
     * Joins the title and code with a plus sign, so "Kenya" and "254" give "Kenya+254"; a null
     * field appears as the text null.
     */
    override fun getValue(): String {
        return areaTitle+"+"+code
    }

    /**
     * Falls back to an empty string when firstLetter is null.
     */
    override fun getTarget(): String {
        return firstLetter ?:""
    }

    /**
     * The write order must match the Parcel constructor's read order, or values end up in the
     * wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(areaTitle)
        parcel.writeString(code)
        parcel.writeString(firstLetter)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectCodeBean> {
        override fun createFromParcel(parcel: Parcel): SelectCodeBean {
            return SelectCodeBean(parcel)
        }

        override fun newArray(size: Int): Array<SelectCodeBean?> {
            return arrayOfNulls(size)
        }
    }
}
