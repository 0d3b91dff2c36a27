/*
 * Dialog fragment that lists every file in the assets "fonts" folder and, for each one, shows its
 * name and a sample line set in the typeface FontUtils.getFont returns for that name. The rows are
 * added to the font_preview_container layout inside the inflated view; when there are no files, or
 * the listing fails, one message row is shown instead.
 */
package font.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.app.ui.R;

import font.FontUtils;

import java.io.IOException;

public class SDDialgoFontPreview extends DialogFragment  {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.sd_dialog_font_preview, container);

    LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.font_preview_container);

    String[] listaFonts = null;
    try {
      // An IOException only prints its stack trace; listaFonts then stays null and the else branch
      // below runs.
      listaFonts = getActivity().getAssets().list("fonts");
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    String special = "àèéòùì";
    // Sample text with both letter cases, the digits 1 to 9, some symbols, and the accented
    // letters in special in lowercase and then uppercase.
    String alfabeto = "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ 123456789 %$£@€&? "+special+" "+special.toUpperCase();

    if (listaFonts != null && listaFonts.length > 0) {

      for (String s : listaFonts) {

        TextView font1 = new TextView(getActivity());
        
        font1.setText(" - " + s);
        font1.setTypeface(FontUtils.getFont(getActivity(), s));
        LinearLayout.LayoutParams vlp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        font1.setLayoutParams(vlp1);
        layout1.addView(font1);
        
        TextView alfab = new TextView(getActivity());
        alfab.setText(alfabeto);
        alfab.setTypeface(FontUtils.getFont(getActivity(), s));
               
        layout1.addView(alfab);
        
        TextView separatore = new TextView(getActivity());
        // A row of spaces that leaves a blank gap before the next font.
        separatore.setText("                                                          ");
        layout1.addView(separatore);

      }
    }
    else {
      TextView separatore = new TextView(getActivity());
      separatore.setText("Nessun font trovato.");
      layout1.addView(separatore);
    }

    return v;
  }
  
}
