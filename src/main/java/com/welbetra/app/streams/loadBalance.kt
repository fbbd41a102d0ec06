/*
 * Runs the supplied suspend fetch and returns its Int balance unchanged.
 */
package com.welbetra.app.streams

suspend fun loadBalance(fetch: suspend () -> Int): Int = fetch()
