/*
 * Base class for the dynamic widgets. It is a LinearLayout whose subclasses report a
 * WidgetModality and release their listeners or helpers in freeResorces. Its static helpers read
 * and write the values a user has chosen on a Subelement. Each read prefers settedValue and falls
 * back to the default value array. Single-value widgets work on slot 0 through setSingleValue and
 * getSingleValue. List widgets use add, remove and getMultipleValue, which copy the defaults into
 * settedValue on the first edit so that later reads see the edited list.
 */
package com.telterel.app.ui.dynamicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Arrays;

public abstract class SDWidgetViewGroup extends LinearLayout implements SDWidgetState {

    /** Dare il typeof di questo componente */
    public abstract SDWidgetFactoryAbs.WidgetModality getWidgetModality();

    /**
     * Lets a subclass drop what it holds. The shown widgets clear their click or animation
     * listeners, or their subview controller.
     */
    protected abstract void freeResorces();

    public SDWidgetViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SDWidgetViewGroup(Context context) {
        super(context);
    }

    // ---- UTILS ----
    public static void setSingleValue( Subelement element, String value) {
        // A non-null value writes slot 0 of settedValue. A null value removes the whole selection.
        if (value != null) {
            // Allocation happens only when no array exists yet. An existing longer settedValue
            // keeps its other slots, and only slot 0 is overwritten.
            if (element.getSettedValue() == null)
                element.setSettedValue(new String[1]);
            LogPrivate.d("WidgetViewGroup", "setSingleValue()= " + value);
            element.getSettedValue()[0] = value;
        } else {
            // With settedValue cleared, getSingleValue falls back to value[0] again.
            element.setSettedValue( null);
        }
    }

    /**
     * Returns settedValue[0] if a selection exists, otherwise the first default, otherwise null.
     * For example, no selection with defaults [a, b] returns a.
     */
    public static String getSingleValue( Subelement element) {
        String result = null;
        if (element.getSettedValue() != null) {
            LogPrivate.d("WidgetViewGroup","getSingleValue()  SETTED= "	+ element.getSettedValue()[0]);
            result = element.getSettedValue()[0];
        } else if (element.getValue() != null && element.getValue().length > 0) {
            LogPrivate.d("WidgetViewGroup","getSingleValue()  DEFAULT= "	+ element.getValue()[0]);
            result = element.getValue()[0];
        }
        return result;
    }

    // Usati per i Widget che operano su liste di valori
    public static void addMultipleValue( Subelement element, String value) {

        // The first edit seeds settedValue from the defaults so that the defaults stay in the
        // list. Later edits append to the existing selection.
        if (element.getSettedValue() == null) {
            if (element.getValue() != null && element.getValue().length > 0) {
                // Seed with the defaults and recurse once. settedValue is now non-null, so the
                // call takes the append branch. For example, defaults [a, b] plus c gives [a, b,
                // c].
                element.setSettedValue(element.getValue());
                addMultipleValue(element, value);
            } else {
                // When there are no defaults, the selection starts as a one-element array holding
                // the value.
                element.setSettedValue(new String[1]);
                LogPrivate.d("WidgetViewGroup", "setMultipleValue()= " + value);
                element.getSettedValue()[0] = value;
            }
        } else {
            // Appends by copying into an array one slot longer. Duplicates are not checked, so
            // adding a value already present stores it twice.
            String[] array = new String[element.getSettedValue().length + 1];
            for (int i = 0; i < element.getSettedValue().length; i++) {
                array[i] = element.getSettedValue()[i];
            }
            array[element.getSettedValue().length] = value;
            element.setSettedValue( array);
        }

    }

    /**
     * Removes exactly one occurrence of the value from the selection, seeding from the defaults
     * first just as addMultipleValue does.
     */
    public static void removeMultipleValue( Subelement element,String value) {

        if (element.getSettedValue() == null) {
            // With neither a selection nor defaults, the call does nothing.
            if (element.getValue() != null && element.getValue().length > 0) {
                element.setSettedValue(element.getValue());
                removeMultipleValue(element, value);
            }
        } else {
            LogPrivate.d("WidgetViewGroup","removeMultipleValue() value=" + value);
            // Entries that do not match are compacted to the front of arrayTemp, and countTemp
            // counts them.
            String[] arrayTemp = new String[element.getSettedValue().length];
            int countTemp = 0;
            LogPrivate.d("WidgetViewGroup", "removeMultipleValue() array:"+ Arrays.toString(element.getSettedValue()));
            for (int i = 0; i < element.getSettedValue().length; i++) {
                if (element.getSettedValue()[i].equals(value)) {
                    LogPrivate.d("WidgetViewGroup","removeMultipleValue() removed " + i);
                } else {
                    arrayTemp[countTemp] = element.getSettedValue()[i];
                    countTemp++;
                }
            }
            // There are three outcomes. With no match, settedValue is unchanged and a warning is
            // logged. With exactly one match, a trimmed copy is installed: [a, b, c] minus b gives
            // countTemp 2 and [a, c]. With more matches, as in [a, b, b] minus b giving countTemp
            // 1, an error is logged and nothing changes.
            if (countTemp == element.getSettedValue().length) {
                LogPrivate.w("WidgetViewGroup","Elemento da rimmuovere non trovato");
            } else if (countTemp == element.getSettedValue().length - 1) {
                String[] array = new String[countTemp];
                for (int i = 0; i < countTemp; i++) {
                    array[i] = arrayTemp[i];
                }
                element.setSettedValue( array);
            } else {
                LogPrivate.e("WidgetViewGroup","Rimosso più di un elemento");
            }
        }

    }

    /**
     * Returns the stored array itself rather than a copy, so writes into the result change the
     * Subelement. A zero-length default array yields null.
     */
    public static String[] getMultipleValue( Subelement element) {
        String[] result = null;
        if (element.getSettedValue() != null) {
            LogPrivate.d("WidgetViewGroup", "getMultipleValue()  SETTED= "+ Arrays.toString(element.getSettedValue()));
            result = element.getSettedValue();
        } else if (element.getValue() != null && element.getValue().length > 0) {
            LogPrivate.d("WidgetViewGroup", "getMultipleValue()  DEFAULT= "+ Arrays.toString(element.getValue()));
            result = element.getValue();
        }
        return result;
    }

}
