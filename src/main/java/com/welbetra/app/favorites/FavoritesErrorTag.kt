/*
 * Defines the error categories reported when an unfollow attempt fails.
 */
package com.welbetra.app.favorites

enum class FavoritesErrorTag { Network, SessionExpired, ModelNotFound, Generic }
