/*
 * Reformats its own text after every change. The watcher pulls the digits out of whatever was
 * typed, builds the display string in format, writes it back and moves the cursor to the end. The
 * formatting flag stops the watcher from re-entering itself, because setText fires
 * afterTextChanged again. The setters change only the settings and do not reformat the current
 * text, so the next edit picks up new settings.
 */
package com.zenvevel.journeymap.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An amount field: the digits typed are shown as an amount in the set currency (CurrencySymbols).
 * With decimals the last two digits are the cents after the separator ("1250" shows "$12.50"),
 * delimiter groups the thousands, and spacing puts a space after the symbol.
 */
public class CurrencyEditText extends AppCompatEditText {

    private String currency = CurrencySymbols.NONE;
    private boolean delimiter;
    private boolean spacing;
    private boolean decimals;
    private String separator = ".";
    /**
     * True only while the watcher is writing its own output.
     */
    private boolean formatting;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                formatting = true;
                String amount = format(s.toString());
                // This setText triggers the watcher again; the flag makes that nested call return
                // at once.
                setText(amount);
                // Puts the cursor at the end, so typed digits are always appended to the amount.
                setSelection(amount.length());
                formatting = false;
            }
        });
    }

    private String format(String text) {
        // Keeps digits only and strips leading zeros down to one digit: "$0,05" gives "005", then
        // "5", while "0" stays "0".
        String digits = text.replaceAll("[^0-9]", "").replaceFirst("^0+(?=[0-9])", "");
        if (digits.isEmpty()) {
            return "";
        }
        String cents = "";
        if (decimals) {
            // Pads to three digits so a whole part always remains: "5" becomes "005", which gives
            // "0" and the cents "05".
            while (digits.length() < 3) {
                digits = "0" + digits;
            }
            cents = separator + digits.substring(digits.length() - 2);
            digits = digits.substring(0, digits.length() - 2);
        }
        if (delimiter) {
            // The grouping mark is the other common mark: a comma when the separator is a dot,
            // otherwise a dot.
            String group = separator.equals(".") ? "," : ".";
            StringBuilder grouped = new StringBuilder(digits);
            // Inserts a mark every three digits, counting from the right. With "1234567", i = 4
            // gives "1234,567" and then i = 1 gives "1,234,567".
            for (int i = digits.length() - 3; i > 0; i -= 3) {
                grouped.insert(i, group);
            }
            digits = grouped.toString();
        }
        // With currency "$", spacing, decimals and delimiter set, "123456" gives cents ".56" and
        // whole part "1,234", so the result is "$ 1,234.56".
        return currency + (spacing ? " " : "") + digits + cents;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDelimiter(boolean delimiter) {
        this.delimiter = delimiter;
    }

    public void setSpacing(boolean spacing) {
        this.spacing = spacing;
    }

    public void setDecimals(boolean decimals) {
        this.decimals = decimals;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
