package com.welbetra.app.fcm
