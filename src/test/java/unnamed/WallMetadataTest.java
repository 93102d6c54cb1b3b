/*
 * Checks OfferWallPreferences, the shared store of offer wall layout settings, and the metadata
 * and template types that fill it. HtmlMetadataTask fetches the metadata and saves it. The getters
 * then read the saved values, also after a new process, and fall back to defaults when nothing is
 * saved. saveSettings writes only once per process. A Template writes itself to a preferences
 * editor and is read back by its name.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class WallMetadataTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A single shared instance serves every test.
	 */
	private final OfferWallPreferences prefs = OfferWallPreferences.INSTANCE;

	@Rule
	public final AdTestSupport.Server server = new AdTestSupport.Server();

	/**
	 * These are the values the metadata request is expected to save, checked both before and after
	 * a new process.
	 */
	private void assertServedValues() {
		assertEquals(60, prefs.getProbability3D(context));
		assertEquals(25, prefs.getFullpageOfferWallProbability(context));
		assertEquals(-16776961, prefs.getBackgroundGradientTop(context));
		assertEquals(7, prefs.getMaxAds(context));
		assertEquals("Today's picks", prefs.getTitleContent(context));
		assertEquals(Set.of("ITALIC", "UNDERLINE"), prefs.getTitleTextDecoration(context));
		assertEquals(-65536, (int) prefs.getTitleLineColor(context));
		assertEquals(-16711936, (int) prefs.getItemTextColor(context));
		assertEquals(16, (int) prefs.getItemTextSize(context));
		assertEquals(20, (int) prefs.getTemplate(context, "dark").getTextSize());
		assertEquals(Set.of("GRAY"), prefs.getTemplate(context, "dark").getLineColor());
		assertEquals(-3355444, (int) prefs.getPoweredByTextColor(context));
	}

	@Test
	public void servedMetadataIsSavedAndReadBackAlsoByANewProcess() throws Exception {
		AdTestSupport.publisher(context);
		boolean[] finished = {false};
		// The callback sets finished when the task ends, which the test polls for.
		new HtmlMetadataTask(context, new AdPreferences2(), () -> finished[0] = true).execute();
		AdTestSupport.await(() -> finished[0]);

		assertEquals(1, server.received("/getadsmetadata").size());
		assertServedValues();
		// After newProcess the same values must come from storage, not from memory held by the
		// first reads.
		AdTestSupport.newProcess();
		assertServedValues();
		// BannerOptions is kept as its raw JSON text in the "com.startapp.android.publish"
		// preferences file.
		assertEquals("{\"width\":320,\"height\":50}",
				context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE).getString("BannerOptions", null));
	}

	@Test
	public void withNothingSavedTheGettersGiveTheDefaults() {
		// Nothing has been saved in this test, so every getter returns its default.
		assertEquals(80, prefs.getProbability3D(context));
		assertEquals(10, prefs.getMaxAds(context));
		assertEquals("Free Apps of the day", prefs.getTitleContent(context));
		assertEquals(Set.of("BOLD"), prefs.getTitleTextDecoration(context));
		assertEquals(OfferWallPreferences.defaultItemTextSize, prefs.getItemTextSize(context));
	}

	@Test
	public void settingsAreSavedOncePerProcess() throws Exception {
		WallMetaDataResponse first = new WallMetaDataResponse();
		first.parseJson(new JSONObject("{\"maxAds\":3}"));
		WallMetaDataResponse second = new WallMetaDataResponse();
		second.parseJson(new JSONObject("{\"maxAds\":4}"));

		prefs.saveSettings(context, first);
		// The second save in the same process is ignored, so maxAds stays 3 and does not become 4.
		prefs.saveSettings(context, second);

		assertEquals(3, context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE).getInt("maxAds", 0));
	}

	@Test
	public void aTemplateSurvivesItsRoundTripThroughThePreferences() throws Exception {
		Template served = new Template();
		// Every field, including the colour sets given as JSON arrays, must come back equal after
		// save, commit and load.
		served.parseJson(new JSONObject("{\"name\":\"warm\",\"textDecoration\":1,\"allowedStyles\":3,\"textColor\":-256,"
				+ "\"textSize\":13,\"descriptionColor\":[\"RED\"],\"backgroundColor\":-1,\"highlightColor\":-2,\"lineColor\":[\"A\",\"B\"]}"));
		SharedPreferences stored = context.getSharedPreferences("templates", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = stored.edit();
		served.save(editor);
		// commit writes synchronously, so load reads the values just saved.
		editor.commit();

		Template loaded = Template.load("warm", stored);
		assertEquals("warm", loaded.getName());
		assertEquals(1, loaded.getTextDecoration());
		assertEquals(3, loaded.getAllowedStyles());
		assertEquals(-256, (int) loaded.getTextColor());
		assertEquals(13, (int) loaded.getTextSize());
		assertEquals(Set.of("RED"), loaded.getDescriptionColor());
		assertEquals(-1, (int) loaded.getBackgroundColor());
		assertEquals(-2, (int) loaded.getHighlightColor());
		assertEquals(Set.of("A", "B"), loaded.getLineColor());
	}
}
