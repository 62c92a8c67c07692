/*
 * Shows a long toast stating the limit on every text change that leaves the field at number
 * characters or more; it does not trim the text.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import cn.jaltevex.smartSealForHS10.application.SmartSeal;

public class TextLengthWatch implements TextWatcher {

    private int number = 0;

    public TextLengthWatch(int number) {
        this.number = number;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With number set to 0, every change triggers the toast, even clearing the field.
        if (s.toString().length() >= number) {
            Toast.makeText(SmartSeal.getInstance(), "最大字数为" + number, Toast.LENGTH_LONG).show();
        }
    }
}
