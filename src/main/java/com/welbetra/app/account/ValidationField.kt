package com.welbetra.app.account

/** Which field a validation error concerns. */
enum class ValidationField { DisplayName }
