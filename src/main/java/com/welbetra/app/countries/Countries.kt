/*
 * Builds, once at object initialisation, a name-sorted list of the platform's country codes and an
 * index by code that serves name lookups.
 */
package com.welbetra.app.countries

import java.util.Locale

/** An ISO 3166 alpha-2 country code with its English name. */
data class Country(val code: String, val name: String)

/** The countries the platform knows (`java.util.Locale`), by English name. */
object Countries {

    val ALPHA: List<Country> = Locale.getISOCountries()
        .map { Country(it, Locale("", it).getDisplayCountry(Locale.ENGLISH)) }
        .sortedBy { it.name }

    /**
     * The keys are the upper-case codes from getISOCountries, which is why nameFor upper-cases its
     * input before the lookup.
     */
    private val byCode = ALPHA.associateBy { it.code }

    /** The English name of [code] (any case), or null when it is no known country. */
    fun nameFor(code: String): String? = byCode[code.uppercase(Locale.ROOT)]?.name
}
