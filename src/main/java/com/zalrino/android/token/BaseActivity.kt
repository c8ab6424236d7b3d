package com.zalrino.android.token

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens, whose layouts use AppCompat widgets.
 */
open class BaseActivity : AppCompatActivity()
