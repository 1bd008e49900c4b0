package br.com.mibevel.brandspage.utils

import java.text.Normalizer

private val marks = "\\p{Mn}+".toRegex()

/**
 * The text with its accents removed: "Água" gives "Agua".
 */
fun String.unaccent(): String = Normalizer.normalize(this, Normalizer.Form.NFD).replace(marks, "")
