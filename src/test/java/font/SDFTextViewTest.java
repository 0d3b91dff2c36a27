/*
 * Inflates the tutorial page layout under Robolectric and checks that its top and bottom texts
 * carry the typefaces that FontUtils gives for the bold and light Lato files.
 */
package font;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.fvg.turismo.fvglive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDFTextViewTest {

	@Test
	public void takesTheTypefaceNamedByItsFontAttributeFromAssets() {
		Application app = RuntimeEnvironment.getApplication();
		View page = LayoutInflater.from(app).inflate(R.layout.fragment_tutorial_item, null);
		TextView bold = (TextView) page.findViewById(R.id.tutorial_text_top);
		TextView light = (TextView) page.findViewById(R.id.tutorial_text_bottom);

		// assertSame passes only if FontUtils.getFont returns the very Typeface object the view
		// already holds for that name.
		assertSame(FontUtils.getFont(app, "Lato-Bold.ttf"), bold.getTypeface());
		assertSame(FontUtils.getFont(app, "Lato-Light.ttf"), light.getTypeface());
		// Fails if both views fall back to one typeface, a case in which both identity checks
		// could still pass.
		assertNotEquals(bold.getTypeface(), light.getTypeface());
	}
}
