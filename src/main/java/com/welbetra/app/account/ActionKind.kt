package com.welbetra.app.account

/** Which profile patch is in flight. */
enum class ActionKind { DisplayName, Avatar }
