// Stand-in for Anko's TextView.textColor (the Anko SDK artifact can't be had here): sets the text colour.
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
