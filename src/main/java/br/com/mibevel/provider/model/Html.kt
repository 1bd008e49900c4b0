/*
 * Parcelable wrapper for an HTML string, so it can pass through Android bundles.
 */
package br.com.mibevel.provider.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Html(
    var dom: String
) : Parcelable
