/*
 * Central data-access layer for the app's local SQLite store, built on ORMLite: a process-wide
 * singleton created by init wraps one DBHelper, and every read and write here goes through that
 * helper's DAOs and connection source. Writers mostly replace a content's association rows by
 * deleting the old ones and inserting the new list, and the config and track-point writers run
 * inside performInTransaction. Many readers return MockUtils data when PrefManager reports demo
 * mode; otherwise they query through QueryBuilder or hand-built SQL, and the raw queries that join
 * the wishlist table are mapped by mapperWithWishlist. createTempInstance makes a temporary copy
 * of the database file; persistTempInstance then copies it back over the live file and rebuilds
 * the singleton, or clearTempInstance discards it. Static state holds the file paths, the
 * temp-copy flag and path, and the verbose logging switch, while the shared-media list is cached
 * per instance.
 */
package com.lansavex.library.model.database;

import android.content.Context;
import android.os.Build;

import com.telterel.app.ui.dynamicview.SDWidgetController;
import com.telterel.app.utils.Log;
import com.lansavex.library.ar.utils.ARWorldConstants;
import com.lansavex.library.dynamicview.SubelementFVG;
import com.lansavex.library.dynamicview.SubelementFVGConverter;
import com.lansavex.library.model.MockUtils;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.BaseContentAmbient;
import com.lansavex.library.model.database.bo.BaseContentCategory;
import com.lansavex.library.model.database.bo.BaseContentHighlightRelationship;
import com.lansavex.library.model.database.bo.BaseContentItineraryRelationship;
import com.lansavex.library.model.database.bo.BaseContentItineraryTrackPoint;
import com.lansavex.library.model.database.bo.BaseContentLink;
import com.lansavex.library.model.database.bo.BaseContentMedia;
import com.lansavex.library.model.database.bo.BaseContentSubCategory;
import com.lansavex.library.model.database.bo.BaseContentThemeRelationship;
import com.lansavex.library.model.database.bo.BaseContentWishlistRelationship;
import com.lansavex.library.model.database.bo.SharedMedia;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.database.bo.ThemeRelationship;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.model.network.response.ConfigFileResponse;
import com.lansavex.library.model.network.response.Filter;
import com.lansavex.library.model.network.response.LinkedTheme;
import com.lansavex.library.model.network.response.Media;
import com.lansavex.library.utils.CoordinatesUtils;
import com.lansavex.library.utils.ExternalStorageUtils;
import com.lansavex.library.utils.PrefManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DBManager {




	/**
	 * Source of every DAO and of the connection source used by the methods below. freeResources
	 * and persistTempInstance set it to null, after which getHelper returns null to any caller
	 * still holding this object.
	 */
	private DBHelper helper;

	/**
	 * Singleton set by the first init call. persistTempInstance drops it and calls init again, so
	 * the replacement gets a fresh helper opened on the copied file.
	 */
	private static DBManager instance;

	/**
	 * Gates most of the debug logging in this class; a few queries (for example in
	 * getHomeHighlights and getBaseContents with subelements) are logged whether or not this is
	 * set.
	 */
	public static boolean verboseModeEnabled = false;

	/**
	 * Absolute path of the temporary database copy, assigned only after the copy in
	 * createTempInstance succeeds. clearTempInstance deletes the file but leaves this string in
	 * place; isTempDBInitialized is what says whether a copy is live.
	 */
	private static String DATABASE_PATH_TEMP = null;

	/**
	 * Callbacks for createTempInstance, called synchronously on the caller's thread before that
	 * method returns. onInitError can receive a null path when the failure happens before the temp
	 * path has been assigned.
	 */
	public static interface onInitTempDatabaseListener {

		public void onInitCompleted(Context context, String tempDBPath);

		public void onInitError(Context context, String tempDBPath, Exception e);

	}

	/**
	 * Nothing in this class changes this flag, so useSDForMap depends only on whether
	 * DATABASE_FILE_MAP_PATH was set.
	 */
	private static boolean useMapOnSD = true;
	/**
	 * Directory of the map file, ending with a file separator so the file name can be appended
	 * directly; null when external storage was not writable at init time.
	 */
	public static String DATABASE_FILE_MAP_PATH;
	public static String DATABASE_FILE_MAP_NAME;

	/**
	 * Guards the createTempInstance → persistTempInstance or clearTempInstance sequence: create
	 * refuses to run while it is true, persist refuses to run while it is false.
	 */
	private static boolean isTempDBInitialized = false;

	/**
	 * Runs its body only while instance is null, so repeated calls are no-ops until
	 * persistTempInstance resets the singleton. Paths are fixed here, before the constructor reads
	 * DATABASE_PATH.
	 */
	public static void init(Context context) {
		if (instance == null) {
			DATABASE_FILE_MAP_NAME = "FVGOSM.mbtiles";
			DATABASE_PATH = "seed.sqlite";

			if (ExternalStorageUtils.isExternalStorageWritable()) {
				// Below API 14 the database file goes into the app's external files directory as
				// an absolute path; on newer versions DATABASE_PATH stays the bare file name
				// "seed.sqlite".
				if (Build.VERSION.SDK_INT < 14) {
					DATABASE_PATH = context.getExternalFilesDir(null).getAbsolutePath() + File.separator
							+ "seed.sqlite";
				}
				// The map path is set whenever external storage is writable, independently of the
				// API-level branch above.
				DATABASE_FILE_MAP_PATH = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
			} else {
				// With a null map directory useSDForMap returns false.
				DATABASE_FILE_MAP_PATH = null;
			}
			instance = new DBManager(context);
		}
	}

	/**
	 * Returns true only when the file at map directory plus map file name exists; any exception
	 * while building the File or checking it is printed and treated as false.
	 */
	public static boolean isMapOnSD() {
		try {
			File mapFile = null;
			try {
				mapFile = new File(DATABASE_FILE_MAP_PATH + DATABASE_FILE_MAP_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mapFile == null) {
				return false;
			}

			try {
				if (mapFile.exists()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} finally {

		}

	}

	/**
	 * True only when a map directory was resolved by init.
	 */
	public static boolean useSDForMap() {
		return useMapOnSD && DATABASE_FILE_MAP_PATH != null;
	}

	/**
	 * Returns null before init and during the gap in persistTempInstance between dropping the old
	 * singleton and calling init again.
	 */
	public static DBManager getInstance() {
		return instance;
	}

	public static boolean isVerboseModeEnabled() {
		return verboseModeEnabled;
	}

	public static void setVerboseModeEnabled(boolean f) {
		verboseModeEnabled = f;
	}

	/**
	 * Copies the current database file into a new temp file named new_*.sqlite in the platform
	 * temp directory. Every failure, including a copy that was not cleared first, is printed and
	 * reported through onInitError rather than thrown. The path and flag are assigned only after
	 * the copy returns, so a failed copy leaves isTempDBInitialized false.
	 */
	public static void createTempInstance(Context context, onInitTempDatabaseListener listener) {
		try {
			if (isTempDBInitialized) {
				throw new Exception("Last temporary db was not cleared! call DBManager.clearTempInstance() first!");
			}
			// DATABASE_PATH is set by init, so init has to have run before this.
			File currentDB = context.getDatabasePath(DATABASE_PATH);
			// createTempFile already creates an empty file; the copy below overwrites its
			// contents.
			File tempDB = File.createTempFile("new_", ".sqlite");
			copy(context, currentDB, tempDB);
			DATABASE_PATH_TEMP = tempDB.getAbsolutePath();
			isTempDBInitialized = true;
			if (listener != null) {
				// The public two-argument constructor can open a separate DBManager on this path
				// to work on the copy without touching the singleton.
				listener.onInitCompleted(context, DATABASE_PATH_TEMP);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onInitError(context, DATABASE_PATH_TEMP, e);
			}
		}
	}

	/**
	 * Deletes the temp file and resets the flag; does nothing when no copy is live, and errors are
	 * only printed.
	 */
	public static void clearTempInstance(Context context) {
		try {
			if (isTempDBInitialized) {
				File tempDB = new File(DATABASE_PATH_TEMP);
				if (tempDB != null && tempDB.exists()) {
					tempDB.delete();
				}
				isTempDBInitialized = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the singleton's helper is closed and dropped before the live file is
	 * overwritten, then the copy is written back, the temp file is removed, and init rebuilds the
	 * singleton on the new file. On any failure the exception is printed and init is called if the
	 * singleton was already dropped, so getInstance does not stay null.
	 */
	public static void persistTempInstance(Context context) {
		try {
			if (!isTempDBInitialized) {
				throw new Exception("Last temporary db was not initialized! call DBManager.createTempInstance() first!");
			}

			if (instance != null) {
				// Closing first releases the helper's hold on the live database before its file is
				// replaced.
				instance.getHelper().close();
				instance.helper = null;
				instance = null;
			}
			File currentDB = context.getDatabasePath(DATABASE_PATH);
			File tempDB = new File(DATABASE_PATH_TEMP);
			copy(context, tempDB, currentDB);
			// Runs only after a successful copy, so a failed copy keeps the temp file and flag for
			// another attempt.
			clearTempInstance(context);
			// The application context is passed so the new singleton's helper does not keep a
			// shorter-lived context alive.
			init(context.getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
			if (instance == null) {
				init(context.getApplicationContext());
			}
		}
	}

	/**
	 * Throws when the source is missing, with its absolute path in the message. Opening the
	 * FileOutputStream truncates the target, then the channel transfer writes the source bytes
	 * from offset 0.
	 */
	private static void copy(Context context, File src, File target) throws Exception {
		if (!src.exists()) {
			throw new Exception("Database not found " + src.getAbsolutePath());
		}
		FileInputStream fis = new FileInputStream(src);
		FileOutputStream fos = new FileOutputStream(target);
		FileChannel inChannel = fis.getChannel();
		FileChannel outChannel = fos.getChannel();
		// Requests the source's full size in one transfer starting at target position 0.
		outChannel.transferFrom(inChannel, 0, inChannel.size());
		inChannel.close();
		outChannel.close();
		fis.close();
		fos.close();
	}

	/**
	 * Singleton constructor: uses the static DATABASE_PATH set by init.
	 */
	private DBManager(Context context) {
		helper = new DBHelper(context, DATABASE_PATH);
	}

	/**
	 * Opens a helper on any database path, independent of the singleton, for example the temp copy
	 * from createTempInstance.
	 */
	public DBManager(Context context, String databasePath) {
		helper = new DBHelper(context, databasePath);
	}

	/**
	 * Database file path from init: a bare name on API 14 and later, an absolute external path
	 * below that.
	 */
	private static String DATABASE_PATH = null;

	private DBHelper getHelper() {
		return helper;
	}

	/**
	 * Closes and drops the helper; any later call on this object that reaches getHelper gets null.
	 * Close errors are printed only.
	 */
	public void freeResources() {
		try {
			if (helper != null) {
				helper.close();
				helper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ORMLite's callInTransaction commits when the callable returns normally and rolls back and
	 * rethrows when it throws. Synchronizing on the helper keeps transactions started through this
	 * object from overlapping across threads.
	 */
	public void performInTransaction(final Callable<Void> transaction) throws Exception {
		synchronized (helper) {

			TransactionManager.callInTransaction(getHelper().getConnectionSource(), transaction);

		}
	}

	/**
	 * In one transaction: empties the ThemeRelationship and SharedMedia tables, deletes stored
	 * themes missing from the response together with their content links, upserts the response
	 * themes with their main filter key, reinserts shared media and rebuilds theme links. A null
	 * config does nothing; any failure rolls back all of it.
	 */
	public void persistConfigFile(final ConfigFileResponse configFileObject, final String locale) throws Exception {

		if (configFileObject != null) {
			performInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws Exception {

					// delete themeRelationship table
					TableUtils.clearTable(getHelper().getConnectionSource(), ThemeRelationship.class);
					// delete sharedMedia table
					TableUtils.clearTable(getHelper().getConnectionSource(), SharedMedia.class);

					// find all theme deleted
					List<Theme> themesDeleted = new ArrayList<Theme>();
					// A stored theme counts as deleted when no theme in the response has its
					// identifier; the inner loop stops at the first match.
					List<Theme> currentStoredThemes = getThemes(locale);
					if (currentStoredThemes != null) {
						for (Iterator<Theme> currentStoredThemesIterator = currentStoredThemes.iterator(); currentStoredThemesIterator
								.hasNext();) {
							Theme currentStoredThemeObject = currentStoredThemesIterator.next();
							boolean findAlmostOne = false;
							for (Theme themeFromResponse : configFileObject.getThemes()) {
								if (currentStoredThemeObject.getIdentifier() == themeFromResponse.getIdentifier()) {
									findAlmostOne = true;
									break;
								}
							}
							if (!findAlmostOne) {
								themesDeleted.add(currentStoredThemeObject);
							}
						}
					}
					// Content-to-theme links are removed before the theme row so no
					// base_content_theme_relationship rows are left pointing at a deleted theme.
					if (themesDeleted.size() > 0) {
						for (Theme theme : themesDeleted) {
							removeBaseContentThemeAssociations(theme);
							delete(theme);
						}
					}

					// update theme table
					for (Theme theme : configFileObject.getThemes()) {
						// The first filter flagged as main supplies the key; when no filter is
						// flagged the theme stores an empty string, which makes
						// getBaseContentSharedMediaUrl fall back to category lookups.
						String mainFilterDatabaseKey = "";
						for (Filter filter : theme.getFilters()) {
							if (filter.isIsMain()) {
								mainFilterDatabaseKey = filter.getDatabaseKey();
								break;
							}

						}
						theme.setMainFilterDatabaseKey(mainFilterDatabaseKey);
						// createOrUpdate keeps existing themes' rows and overwrites them with the
						// response values, unlike persist(Theme) which only inserts.
						getHelper().getThemeDao().createOrUpdate(theme);
					}
					// update sharedMedia table
					for (SharedMedia media : configFileObject.getSharedMedia()) {
						getHelper().getSharedMediaDao().createOrUpdate(media);
					}
					// update themeRelationship table
					for (LinkedTheme responseLinkedThemeObject : configFileObject.getLinkedThemes()) {
						Theme currentStoredTheme = getHelper().getThemeDao().queryForId(
								responseLinkedThemeObject.getIdentifier());
						if (currentStoredTheme != null && responseLinkedThemeObject.getLinkedThemesIds() != null) {

							for (Long linkedThemeId : responseLinkedThemeObject.getLinkedThemesIds()) {
								Theme linkedStoredTheme = getHelper().getThemeDao().queryForId(linkedThemeId);
								associateLinkedTheme(currentStoredTheme, linkedStoredTheme);
							}
						}
					}

					return null;
				}
			});
			// Reset after the transaction commits so the next getSharedMedias call reloads the
			// rows written above; if the transaction throws, this line is not reached.
			cachedSharedMedias = null;
		}
	}

	/**
	 * createOrUpdate inserts the row or updates the one with the same DAO id.
	 */
	public void persist(BaseContent baseContent) throws Exception {
		if (verboseModeEnabled) {
			Log.d(LOG_TAG, "Persisting baseContentId: " + baseContent.getBaseContentId());
		}
		if (baseContent != null) {
			getHelper().getBaseContentDao().createOrUpdate(baseContent);
		}
	}

	/**
	 * Null theme or null linked theme is ignored without error.
	 */
	public void associateLinkedTheme(Theme theme, Theme linkedTheme) throws Exception {
		if (theme != null) {
			if (linkedTheme != null) {
				if (verboseModeEnabled) {
					Log.d(LOG_TAG, "Persisting themeRelationship for themeId: " + theme.getIdentifier()
							+ " and linkedThemeId :" + linkedTheme.getIdentifier());
				}
				ThemeRelationship tr = new ThemeRelationship(theme, linkedTheme);
				getHelper().getThemeRelationshipDao().createOrUpdate(tr);
			}
		}
	}

	/**
	 * Replaces the itinerary's ordered content list: all its rows are deleted, then one row is
	 * written per id that resolves through getBaseContent. Not wrapped in a transaction, so a
	 * failure part-way leaves the delete and some inserts applied.
	 */
	public void associateItineraryBaseContents(BaseContent itinerary, List<String> poiIds) throws Exception {
		if (itinerary != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentItineraryRelationship for itinerary baseContentId: "
						+ itinerary.getBaseContentId());
			}
			DeleteBuilder<BaseContentItineraryRelationship, Integer> deleteBuilder = getHelper()
					.getBaseContentItineraryRelationshipDao().deleteBuilder();
			deleteBuilder.where().eq("itinerary_id", itinerary.getId());
			deleteBuilder.delete();
			if (poiIds != null) {
				// Order follows the position in poiIds, not the count of rows written.
				int order = 0;
				for (String poiId : poiIds) {
					BaseContent poi = getBaseContent(poiId);
					if (poi != null) {
						if (verboseModeEnabled) {
							Log.d(LOG_TAG,
									"Persisting baseContentItineraryRelationship for itinerary: " + itinerary.getId()
											+ " and poi :" + poi.getId());
						}
						BaseContentItineraryRelationship bctr = new BaseContentItineraryRelationship(itinerary, poi);
						bctr.setItinerary(itinerary);
						bctr.setBaseContent(poi);
						bctr.setOrder(order);
						getHelper().getBaseContentItineraryRelationshipDao().createOrUpdate(bctr);
					}
					// Incremented even for ids that did not resolve, so gaps remain: ["a",
					// "missing", "c"] stores orders 0 and 2, and getItineraryBaseContents still
					// returns them in list order.
					order++;
				}
			}
		}
	}

	/**
	 * Runs in a transaction: every stored track point of the itinerary is deleted, then points
	 * from the coordinate arrays are written with their index as order. When either array is null
	 * or their lengths differ, only the delete happens.
	 */
	public void associateItineraryTrackPoints(final BaseContent itinerary, final double[] lat, final double[] lon,
			final int factor, final long normalizationDate) throws Exception {
		if (itinerary != null) {
			performInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws Exception {

					if (verboseModeEnabled) {
						Log.d(LOG_TAG,
								"Deleting all rows in baseContentItineraryTrackPoints for itinerary baseContentId: "
										+ itinerary.getBaseContentId());
					}
					DeleteBuilder<BaseContentItineraryTrackPoint, Integer> deleteBuilder = getHelper()
							.getBaseContentItineraryTrackPointDao().deleteBuilder();
					// The delete is not limited to factor, so writing one factor removes points
					// stored for every other factor of this itinerary.
					deleteBuilder.where().eq("itinerary_id", itinerary.getId());
					deleteBuilder.delete();
					if (lat != null && lon != null && lat.length == lon.length) {
						int size = lat.length;
						for (int i = 0; i < size - 1; i++) {
							// A zero latitude or longitude ends the track: for lat {45.1, 0, 45.3}
							// and matching lon, the loop stops at index 1 and stores only index 0.
							if (lat[i] == 0 || lon[i] == 0) {
								break;
							}
							if (verboseModeEnabled) {
								Log.d(LOG_TAG, "Persisting BaseContentItineraryTrackPoint for itinerary: "
										+ itinerary.getId() + " with { order :" + i + " lat:" + lat[i] + " lon:"
										+ lon[i] + " factor : " + factor + " }");
							}
							BaseContentItineraryTrackPoint itineraryTrackPoint = new BaseContentItineraryTrackPoint(
									itinerary, i, lat[i], lon[i]);
							itineraryTrackPoint.setItinerary(itinerary);
							itineraryTrackPoint.setFactor(factor);
							// Every point carries the same normalizationDate, which
							// getLastNormalizationDate later reads back.
							itineraryTrackPoint.setNormalizationDate(normalizationDate);
							getHelper().getBaseContentItineraryTrackPointDao().createOrUpdate(itineraryTrackPoint);
						}
					}
					return null;
				}
			});
		}
	}

	/**
	 * Replaces the content's theme links: rows with this baseContent_id are deleted, then one row
	 * per theme is upserted. Null themes leaves the content with no theme links.
	 */
	public void associateBaseContentThemes(BaseContent baseContent, List<Theme> themes) throws Exception {
		if (baseContent != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentThemeRelationship for baseContentId: "
						+ baseContent.getBaseContentId());
			}
			DeleteBuilder<BaseContentThemeRelationship, Integer> deleteBuilder = getHelper()
					.getBaseContentThemeRelationshipDao().deleteBuilder();
			deleteBuilder.where().eq("baseContent_id", baseContent.getId());
			deleteBuilder.delete();
			if (themes != null) {
				for (Theme theme : themes) {
					if (verboseModeEnabled) {
						Log.d(LOG_TAG, "Persisting baseContentThemeRelationship for basecontent: "
								+ baseContent.getId() + " and theme :" + theme.getIdentifier());
					}
					BaseContentThemeRelationship bctr = new BaseContentThemeRelationship(theme, baseContent);
					bctr.setBaseContent(baseContent);
					bctr.setTheme(theme);
					getHelper().getBaseContentThemeRelationshipDao().createOrUpdate(bctr);
				}
			}
		}
	}

	/**
	 * Deletes every relationship row of this highlight, then writes a single relationship to the
	 * content whose baseContentId matches when one is given; a null id leaves the highlight
	 * without any.
	 */
	public void associateHiglightBaseContent(BaseContent highlight, String baseContentId) throws Exception {
		if (highlight != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentCategory for baseContentId: "
						+ highlight.getBaseContentId());
			}
			DeleteBuilder<BaseContentHighlightRelationship, Integer> deleteBuilder = getHelper()
					.getBaseContentHighlightRelationshipDao().deleteBuilder();
			deleteBuilder.where().eq("highlight_id", highlight.getId());
			deleteBuilder.delete();
			if (baseContentId != null) {
				if (verboseModeEnabled) {
					Log.d(LOG_TAG, "Persisting baseContentHighlightRelationship for highlight: " + highlight.getId()
							+ " and baseContent :" + baseContentId);
				}
				// getBaseContent returns the first content whose baseContentId column matches, or
				// null when none does.
				BaseContent baseContent = getBaseContent(baseContentId);
				BaseContentHighlightRelationship relationship = new BaseContentHighlightRelationship(highlight,
						baseContent);
				getHelper().getBaseContentHighlightRelationshipDao().createOrUpdate(relationship);
			}
		}
	}

	/**
	 * Only rows with mediaType 1 for this content are deleted, so rows with mediaType 2 written by
	 * associateBaseContentVideos survive. Order is the list position from 0, which
	 * getBaseContentMedias sorts on.
	 */
	public void associateBaseContentImages(BaseContent baseContent, List<Media> images) throws SQLException {
		if (baseContent != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentMedia for baseContentId: "
						+ baseContent.getBaseContentId() + " and mediaType 1");
			}
			DeleteBuilder<BaseContentMedia, Integer> deleteBuilder = getHelper().getBaseContentMediaDao()
					.deleteBuilder();
			deleteBuilder.where().eq("baseContent_id", baseContent.getId()).and()
					.eq("mediaType", 1);
			deleteBuilder.delete();
			if (images != null) {
				int i = 0;
				for (Media image : images) {
					if (verboseModeEnabled) {
						Log.d(LOG_TAG, "Persisting baseContentMedia for basecontent: " + baseContent.getId()
								+ " and image url :" + image.getUrl() + " and mediaType 1");
					}
					// The content type is copied onto each media row alongside the foreign key.
					BaseContentMedia bci = new BaseContentMedia();
					bci.setBaseContent(baseContent);
					bci.setBaseContentType(baseContent.getType());
					bci.setMediaType(1);
					bci.setOrder(i);
					bci.setUrl(image.getUrl());
					bci.setTitle(image.getTitle());
					bci.setDescription(image.getDescription());
					getHelper().getBaseContentMediaDao().createOrUpdate(bci);
					i++;
				}
			}
		}
	}

	/**
	 * Mirror of associateBaseContentImages for mediaType 2: only those rows are replaced, and each
	 * row stores the preview image URL where the image version stores a description.
	 */
	public void associateBaseContentVideos(BaseContent baseContent, List<Media> videos) throws SQLException {
		if (baseContent != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentMedia for baseContentId: "
						+ baseContent.getBaseContentId() + " and mediaType 2");
			}
			DeleteBuilder<BaseContentMedia, Integer> deleteBuilder = getHelper().getBaseContentMediaDao()
					.deleteBuilder();
			deleteBuilder.where().eq("baseContent_id", baseContent.getId()).and()
					.eq("mediaType", 2);
			deleteBuilder.delete();
			if (videos != null) {
				int i = 0;
				for (Media video : videos) {
					if (verboseModeEnabled) {
						Log.d(LOG_TAG, "Persisting baseContentMedia for basecontent: " + baseContent.getId()
								+ " and video url :" + video.getUrl() + " and mediaType 2");
					}
					BaseContentMedia bci = new BaseContentMedia();
					bci.setBaseContent(baseContent);
					bci.setBaseContentType(baseContent.getType());
					bci.setMediaType(2);
					bci.setOrder(i);
					bci.setUrl(video.getUrl());
					bci.setTitle(video.getTitle());
					bci.setPreviewImageUrl(video.getPreviewImageUrl());
					getHelper().getBaseContentMediaDao().createOrUpdate(bci);
					i++;
				}
			}
		}
	}

	/**
	 * Deletes the content's links, then points each passed link object at this content and upserts
	 * it; the caller's BaseContentLink objects are modified in place.
	 */
	public void associateBaseContentLinks(BaseContent baseContent, List<BaseContentLink> links) throws SQLException {
		if (baseContent != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentLink for baseContentId: "
						+ baseContent.getBaseContentId());
			}
			DeleteBuilder<BaseContentLink, Integer> deleteBuilder = getHelper().getBaseContentLinkDao()
					.deleteBuilder();
			deleteBuilder.where().eq("baseContent_id", baseContent.getId());
			deleteBuilder.delete();
			if (links != null) {
				for (BaseContentLink link : links) {
					if (verboseModeEnabled) {
						Log.d(LOG_TAG, "Persisting baseContentLink for basecontent: " + baseContent.getId()
								+ " and link url :" + link.getUrl());
					}
					link.setBaseContent(baseContent);
					getHelper().getBaseContentLinkDao().createOrUpdate(link);
				}
			}
		}
	}

	/**
	 * Replace-all for category rows; the category string is passed for both of the constructor's
	 * string arguments.
	 */
	public void associateBaseContentCategories(BaseContent baseContent, List<String> categories) throws Exception {
		if (baseContent != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentCategory for baseContentId: "
						+ baseContent.getBaseContentId());
			}
			DeleteBuilder<BaseContentCategory, Integer> deleteBuilder = getHelper().getBaseContentCategoryDao()
					.deleteBuilder();
			deleteBuilder.where().eq("baseContent_id", baseContent.getId());
			deleteBuilder.delete();
			if (categories != null) {
				for (String category : categories) {
					if (verboseModeEnabled) {
						Log.d(LOG_TAG, "Persisting baseContentCategory for basecontent: " + baseContent.getId()
								+ " and category :" + category);
					}
					BaseContentCategory bctr = new BaseContentCategory(baseContent, category, category);
					bctr.setBaseContent(baseContent);
					getHelper().getBaseContentCategoryDao().createOrUpdate(bctr);
				}
			}
		}
	}

	/**
	 * Same delete-then-insert pattern as associateBaseContentCategories, on the subcategory table.
	 */
	public void associateBaseContentSubCategories(BaseContent baseContent, List<String> subCategories) throws Exception {
		if (baseContent != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentSubCategory for baseContentId: "
						+ baseContent.getBaseContentId());
			}
			DeleteBuilder<BaseContentSubCategory, Integer> deleteBuilder = getHelper()
					.getBaseContentSubCategoryDao().deleteBuilder();
			deleteBuilder.where().eq("baseContent_id", baseContent.getId());
			deleteBuilder.delete();
			if (subCategories != null) {
				for (String subCategory : subCategories) {
					if (verboseModeEnabled) {
						Log.d(LOG_TAG, "Persisting baseContentSubCategory for basecontent: " + baseContent.getId()
								+ " and subcategory :" + subCategory);
					}
					BaseContentSubCategory bctr = new BaseContentSubCategory(baseContent, subCategory, subCategory);
					bctr.setBaseContent(baseContent);
					getHelper().getBaseContentSubCategoryDao().createOrUpdate(bctr);
				}
			}
		}
	}

	/**
	 * Same delete-then-insert pattern on the ambient table; null ambients leaves the content with
	 * none.
	 */
	public void associateBaseContentAmbients(BaseContent baseContent, List<String> ambients) throws Exception {
		if (baseContent != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting all rows in baseContentAmbient for baseContentId: "
						+ baseContent.getBaseContentId());
			}
			DeleteBuilder<BaseContentAmbient, Integer> deleteBuilder = getHelper().getBaseContentAmbientDao()
					.deleteBuilder();
			deleteBuilder.where().eq("baseContent_id", baseContent.getId());
			deleteBuilder.delete();
			if (ambients != null) {
				for (String ambient : ambients) {
					if (verboseModeEnabled) {
						Log.d(LOG_TAG, "Persisting baseContentAmbient for basecontent: " + baseContent.getId()
								+ " and ambient :" + ambient);
					}
					BaseContentAmbient bca = new BaseContentAmbient(baseContent, ambient, ambient);
					bca.setBaseContent(baseContent);
					getHelper().getBaseContentAmbientDao().createOrUpdate(bca);
				}
			}
		}
	}

	/**
	 * createIfNotExists leaves an already stored theme unchanged, unlike the createOrUpdate used
	 * in persistConfigFile.
	 */
	public void persist(Theme theme) throws Exception {
		if (verboseModeEnabled) {
			Log.d(LOG_TAG, "Persisting theme " + theme.getIdentifier());
		}
		if (theme != null) {
			getHelper().getThemeDao().createIfNotExists(theme);
		}
	}

	/**
	 * Deletes only the theme row; persistConfigFile calls removeBaseContentThemeAssociations first
	 * to drop its content links.
	 */
	public void delete(Theme theme) throws Exception {
		if (verboseModeEnabled) {
			Log.d(LOG_TAG, "Deleting theme " + theme.getIdentifier());
		}
		if (theme != null) {
			getHelper().getThemeDao().delete(theme);
		}
	}

	/**
	 * Null identifier returns null without a query.
	 */
	public Theme getTheme(Long identifier) throws Exception {
		if (verboseModeEnabled) {
			Log.d(LOG_TAG, "Getting theme " + identifier);
		}
		if (identifier != null) {
			return getHelper().getThemeDao().queryForId(identifier);
		} else {
			return null;
		}
	}

	/**
	 * Deletes every content link whose theme_id equals the theme's identifier; the theme row
	 * itself stays.
	 */
	public void removeBaseContentThemeAssociations(Theme theme) throws SQLException {
		if (verboseModeEnabled) {
			Log.d(LOG_TAG, "Deleting all rows in baseContentThemeRelationship for themeId: " + theme.getIdentifier());
		}
		DeleteBuilder<BaseContentThemeRelationship, Integer> deleteBuilder = getHelper()
				.getBaseContentThemeRelationshipDao().deleteBuilder();
		deleteBuilder.where().eq("theme_id", theme.getIdentifier());
		deleteBuilder.delete();
	}

	/**
	 * The locale argument is not used. Outside demo mode every stored theme is returned, sorted by
	 * orderIndex ascending.
	 */
	public List<Theme> getThemes(String locale) throws SQLException {
		List<Theme> themeList = null;
		if (PrefManager.getInstance().isInDemoMode()) {
			themeList = MockUtils.getThemeList();
		} else {
			QueryBuilder<Theme, Long> queryBuilder = getHelper().getThemeDao().queryBuilder();
			queryBuilder.orderBy("orderIndex", true);
			themeList = queryBuilder.query();
		}
		return themeList;
	}

	private static final String LOG_TAG = "DBManager";

	/**
	 * Returns exactly one entry per theme, in the order of themes: the first row in the chosen
	 * order that has type 2, onHomepage above 0 and a periodEnd of 0 or not yet passed, or an
	 * empty placeholder highlight. Null or empty themes gives an empty list.
	 */
	public List<BaseContent> getHomeHighlights(String locale, List<Theme> themes, String orderBy) throws SQLException {

		List<BaseContent> returnValue = null;
		if (PrefManager.getInstance().isInDemoMode()) {
			returnValue = MockUtils.getHomeHighlightList();
		} else {
			returnValue = new ArrayList<BaseContent>();
			if (themes != null && themes.size() > 0) {
				// Current time in seconds, taken once so every theme is checked against the same
				// cutoff.
				long time = System.currentTimeMillis() / 1000;
				for (Theme theme : themes) {

					// wr.id is set when the content is already in a wishlist
					StringBuilder query = new StringBuilder();
					// The left outer join keeps contents that are in no wishlist, with
					// myfvgWhishlistId null; the alias must stay the last selected column because
					// mapperWithWishlist reads the wishlist id from the final column.
					query.append("select bcR.*, wr.id as myfvgWhishlistId from base_content bcR, base_content_theme_relationship bcThemeRel ");
					query.append(" left outer join base_content_wishlist_relationship wr on ").append("bcR.id = wr.baseContent_id ");
					query.append(" where bcR.id = bcThemeRel.baseContent_id and bcThemeRel.theme_id = \"");
					query.append(theme.getIdentifier()).append("\" ")
							.append("and bcR.type = ").append(2)
							.append(" and bcR.onHomepage > 0");
					query.append(getHighlightsOrderBy(orderBy));

					Log.d(LOG_TAG, "getHomeHighlights query= " + query.toString());
					GenericRawResults<BaseContent> rawResults = getHelper().getBaseContentDao().queryRaw(query.toString(), mapperWithWishlist);

					boolean found = false;
					List<BaseContent> list = rawResults.getResults();
					for (BaseContent contentResult : list) {
						// A periodEnd of 0 means no end date; otherwise the content is kept while
						// periodEnd is at or after now. With time 2000, periodEnd 1500 is skipped
						// and periodEnd 2500 is taken.
						if (contentResult.getPeriodEnd() == 0 || (contentResult.getPeriodEnd() != 0 && contentResult.getPeriodEnd() >= time)) {
							contentResult.setColor(theme.getColor());
							contentResult.setRelatedTheme(theme);
							returnValue.add(contentResult);
							// Fills blank descriptions from the related content before the item is
							// returned.
							populateHighlightsDescriptionWithRelatedContent(contentResult);
							found = true;
							break;
						}
					}
					// The placeholder keeps index i of the result tied to themes.get(i) even when
					// a theme has no active highlight.
					if (!found) {
						returnValue.add(MockUtils.getEmptyHighlight());
					}

					// Releases the raw result's cursor before the next theme's query.
					rawResults.close();
				}
			}
		}
		return returnValue;
	}
	
	private static final boolean useRawResultIterator = false;
	
	/**
	 * Returns every type 2 content of the theme whose periodEnd is 0 or not yet passed, in the
	 * chosen order, each tagged with the theme's color and theme. Unlike getHomeHighlights it has
	 * no onHomepage condition and filters the period in SQL rather than in Java.
	 */
	public List<BaseContent> getThemeHighlights(String locale, Theme theme, String orderBy) throws SQLException {

		List<BaseContent> returnValue = null;
		if (PrefManager.getInstance().isInDemoMode()) {
			returnValue = MockUtils.getHomeHighlightList();
		} else {
			returnValue = new ArrayList<BaseContent>();

			// wr.id is set when the content is already in a wishlist
			StringBuilder query = new StringBuilder();
			query.append("select bcR.*, wr.id as myfvgWhishlistId from base_content bcR, base_content_theme_relationship bcThemeRel ");
			query.append(" left outer join base_content_wishlist_relationship wr on ").append("bcR.id = wr.baseContent_id ");
			query.append(" where bcR.id = bcThemeRel.baseContent_id and bcThemeRel.theme_id = \"");
					query.append(theme.getIdentifier()).append("\" ")
					.append("and bcR.type = ").append(2);
			query.append(" and ").append(" ( ").append("bcR.periodEnd").append(" >= ").append(System.currentTimeMillis() / 1000).append(" OR ").append("bcR.periodEnd").append(" = ").append(0).append(" ) ");
			query.append(getHighlightsOrderBy(orderBy));
			
			Log.d(LOG_TAG, "getThemeHighlights query= " + query.toString());
			GenericRawResults<BaseContent> rawResults = getHelper().getBaseContentDao().queryRaw(query.toString(), mapperWithWishlist);

			// The list built above is replaced by the query results.
			returnValue = rawResults.getResults();
			for (BaseContent contentResult : returnValue) {
				contentResult.setColor(theme.getColor());
				contentResult.setRelatedTheme(theme);
				populateHighlightsDescriptionWithRelatedContent(contentResult);
			}
		}
		return returnValue;
	}

	/**
	 * Acts only when both the short and long descriptions are null or whitespace and a related
	 * content id is set; both descriptions are then copied from the content with that
	 * baseContentId. A lookup error is logged and the highlight is left unchanged.
	 */
	private void populateHighlightsDescriptionWithRelatedContent(BaseContent highlights) {
		if (highlights != null && (highlights.getDescriptionShort() == null || highlights.getDescriptionShort().trim().isEmpty())
				&& (highlights.getDescriptionLong() == null || highlights.getDescriptionLong().trim().isEmpty())) {
			if (highlights.getRelatedContentId() != null) {
				try {
					BaseContent bcRelated = getBaseContent(highlights.getRelatedContentId());
					if (bcRelated != null) {
						highlights.setDescriptionShort(bcRelated.getDescriptionShort());
						highlights.setDescriptionLong(bcRelated.getDescriptionLong());
					}
				} catch (SQLException e) {
					e.printStackTrace();
					Log.e(this, e);
				}
			}
		}
	}

	/**
	 * Maps the audience key to an ORDER BY clause starting with a space so it can be appended
	 * directly: "forLocals" gives " order by forLocals desc, dateCreation desc". Null or any other
	 * value sorts by dateCreation descending only.
	 */
	private String getHighlightsOrderBy(final String orderBy) {
		String returnValue = " order by dateCreation desc";
		if (orderBy != null) {
			if (orderBy.equals("forCompatriots")) {
				returnValue = " order by forCompatriots desc, dateCreation desc";
			} else if (orderBy.equals("forForeigners")) {
				returnValue = " order by forForeigners desc, dateCreation desc";
			} else if (orderBy.equals("forLocals")) {
				returnValue = " order by forLocals desc, dateCreation desc";
			}
		}
		return returnValue;
	}

	/**
	 * Starts from the theme's own URL for the requested type, then tries to replace it with a
	 * shared media URL found through a derived database id. The id is theme id, main filter key
	 * and the content's value for that key, or failing that the theme key plus the first
	 * subcategory or category. The result is null when no theme URL applies and no shared media
	 * matches.
	 */
	public String getBaseContentSharedMediaUrl(Theme theme, BaseContent baseContent, String sharedMediaType) throws SQLException {
		String returnValue = null;
		if (sharedMediaType != null) {
			String _databaseKeyTheme = null;
			if (theme != null) {
				_databaseKeyTheme = String.valueOf(theme.getIdentifier());

				if (sharedMediaType.equals("marker")) {
					returnValue = theme.getMarkerUrl();
				} else if (sharedMediaType.equals("markerSel")) {
					returnValue = theme.getMarkerSelectedUrl();
				} else if (sharedMediaType.equals("icon")) {
					returnValue = theme.getIconUrl();
				} else if (sharedMediaType.equals("iconSel")) {
					returnValue = theme.getIconUrl();
				}
			}

			// caso accomodation
			if (baseContent != null && baseContent.getType() == DBCostants.BASECONTENT_TYPE_ACCOMODATION) {
				_databaseKeyTheme = "Accomodation";
			} else if (baseContent != null && baseContent.getType() == DBCostants.BASECONTENT_TYPE_DRADALOR) {
				_databaseKeyTheme = "Dradalor";
			}

			// Nothing beyond the theme URL is tried unless there is a key, a content, and the
			// content reports itself as not empty.
			if (_databaseKeyTheme != null && baseContent != null && baseContent.isNotEmpty()) {
				String _sharedMediaDatabaseId = null;
				boolean loadFromCatAndSub = true;
				// Accommodation contents skip the reflective lookup and go straight to the
				// category path.
				if (baseContent.getType() != DBCostants.BASECONTENT_TYPE_ACCOMODATION) {
					Class<?> clazz = baseContent.getClass();
					String datatabesKeyBaseContentValue = "";
					try {
						// The getter name is "get" plus the key with its first letter upper-cased
						// in Locale.ENGLISH, so the result does not depend on the device locale:
						// key "area" calls getArea. getDeclaredMethod finds only methods declared
						// on the content's own runtime class. A null theme, empty key, missing
						// getter or non-String result lands in the catch and falls back to
						// categories.
						String methodName = theme.getMainFilterDatabaseKey().substring(0, 1).toUpperCase(Locale.ENGLISH)
								+ theme.getMainFilterDatabaseKey().substring(1);
						Method getMethod = clazz.getDeclaredMethod(GET_METHOD_PREFIX + methodName, new Class<?>[0]);
						datatabesKeyBaseContentValue = (String) getMethod.invoke(baseContent);
					} catch (Exception e) {
						Log.w(LOG_TAG, "Can't find shared media for content with id " + baseContent.getId()
								+ " and database key " + (theme != null ? theme.getMainFilterDatabaseKey() : null));
					}
					// Example: theme 7, key "area", getter value "north" gives "7_area_north"; a
					// null or empty value keeps the category fallback.
					if (datatabesKeyBaseContentValue != null && datatabesKeyBaseContentValue.length() > 0) {
						_sharedMediaDatabaseId = theme.getIdentifier() + "_" + theme.getMainFilterDatabaseKey() + "_"
								+ datatabesKeyBaseContentValue;
						loadFromCatAndSub = false;
					}
				}

				if (loadFromCatAndSub) {
					String subCategories = baseContent.getSubCategoriesString();
					if (subCategories != null && subCategories.length() > 0) {
						// Category strings are bracketed, comma-separated lists; brackets are
						// stripped and only the first entry is used, lower-cased: "[Museum,Park]"
						// gives "<key>_subcategories.name_museum".
						String value = subCategories.replace("[", "").replace("]", "").split(",")[0];
						if (value != null) {
							_sharedMediaDatabaseId = _databaseKeyTheme + "_subcategories.name_" + value.toLowerCase();
						}
					}

					// Categories are consulted only when the subcategory string yielded no id.
					if (_sharedMediaDatabaseId == null) {
						String categories = baseContent.getCategoriesString();
						if (categories != null && categories.length() > 0) {
							String value = categories.replace("[", "").replace("]", "").split(",")[0];
							if (value != null) {
								_sharedMediaDatabaseId = _databaseKeyTheme + "_categories.name_" + value.toLowerCase();
							}
						}
					}
				}

				SharedMedia sharedMedia = null;
				if (_sharedMediaDatabaseId != null) {
					// getSharedMedia matches the id ignoring case and the type exactly; the first
					// match wins, and with no match the theme URL set earlier is returned
					// unchanged.
					List<SharedMedia> medias = getSharedMedia(_sharedMediaDatabaseId, sharedMediaType);
					if (medias != null && medias.size() > 0) {
						sharedMedia = medias.get(0);
					}
				}
				if (sharedMedia != null) {
					returnValue = sharedMedia.getUrl();
				}
			}
		}
		return returnValue;
	}

	/**
	 * Reads one column of one content row as a string. The row mapper turns SQL NULL into "", so a
	 * null result means no row matched while "" means the row exists with a null or empty value.
	 */
	public String getBaseContentColumnValue(BaseContent baseContent, String columnName) throws SQLException {
		QueryBuilder<BaseContent, Integer> subCategoryQueryBuilder = getHelper().getBaseContentDao().queryBuilder();
		subCategoryQueryBuilder.selectColumns(columnName);
		Where<BaseContent, Integer> where = subCategoryQueryBuilder.where();
		where.eq("id", baseContent.getId());
		if (verboseModeEnabled) {
			Log.d(LOG_TAG, subCategoryQueryBuilder.prepareStatementString());
		}
		// The limit is applied after the verbose log, so the logged statement does not show it.
		subCategoryQueryBuilder.limit(1L);
		GenericRawResults<String> rawResults = getHelper().getBaseContentDao().queryRaw(
				subCategoryQueryBuilder.prepareStatementString(),
				new RawRowMapper<String>() {
					@Override
					public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
						return resultColumns[0] == null ? "" : resultColumns[0];
					}
				});
		String returnValue = null;
		if (rawResults != null) {
			returnValue = rawResults.getFirstResult();
		}
		return returnValue;
	}

	/**
	 * Null filterTheme returns all subcategory rows of the content; otherwise only those whose
	 * subCategoryId equals it.
	 */
	public List<BaseContentSubCategory> getBaseContentSubCategories(BaseContent baseContent, String filterTheme)
			throws SQLException {
		QueryBuilder<BaseContentSubCategory, Integer> subCategoryQueryBuilder = getHelper()
				.getBaseContentSubCategoryDao().queryBuilder();
		Where<BaseContentSubCategory, Integer> where = subCategoryQueryBuilder.where();
		where.eq("baseContent_id", baseContent.getId());
		if (filterTheme != null) {
			where.and().eq("subCategoryId", filterTheme);
		}
		if (verboseModeEnabled) {
			Log.d(LOG_TAG, subCategoryQueryBuilder.prepareStatementString());
		}
		return subCategoryQueryBuilder.query();
	}

	/**
	 * Same as getBaseContentSubCategories, matching filterTheme against categoryId.
	 */
	public List<BaseContentCategory> getBaseContentCategories(BaseContent baseContent, String filterTheme)
			throws SQLException {

		QueryBuilder<BaseContentCategory, Integer> categoryQueryBuilder = getHelper().getBaseContentCategoryDao()
				.queryBuilder();
		Where<BaseContentCategory, Integer> where = categoryQueryBuilder.where();
		where.eq("baseContent_id", baseContent.getId());
		if (filterTheme != null) {
			where.and().eq("categoryId", filterTheme);
		}

		if (verboseModeEnabled) {
			Log.d(LOG_TAG, categoryQueryBuilder.prepareStatementString());
		}
		return categoryQueryBuilder.query();

	}

	/**
	 * All contents of the given type, without the demo-mode switch used by the other readers.
	 */
	public List<BaseContent> getBaseContents(int type) throws SQLException {
		QueryBuilder<BaseContent, Integer> queryBuilder = getHelper().getBaseContentDao().queryBuilder();
		Where<BaseContent, Integer> where = queryBuilder.where();
		where.eq("type", type);
		return queryBuilder.query();
	}

	/**
	 * Returns the theme's contents of the given type. When
	 * ARWorldConstants.USE_DISTANCE_FILTER_IN_POI_DATA is set, only contents with non-zero
	 * coordinates closer to the given point than the stored AR radius are kept, and the scan stops
	 * once more than 100 are collected, so at most 101 are returned. Otherwise every row is
	 * returned.
	 */
	public List<BaseContent> getBaseContents(String locale, Theme theme, int type, double latitute, double longitude)
			throws SQLException {
		List<BaseContent> returnValue = null;
		if (PrefManager.getInstance().isInDemoMode()) {
			returnValue = MockUtils.getHomeHighlightList();
		} else {
			returnValue = new ArrayList<BaseContent>();
			GenericRawResults<BaseContent> rawResults = getHelper().getBaseContentDao()
					.queryRaw(
							"select bcR.* from base_content bcR, base_content_theme_relationship bcThemeRel where bcR.id = bcThemeRel.baseContent_id and bcThemeRel.theme_id = \""
									+ theme.getIdentifier() + "\" and bcR.type = " + type,
							getHelper().getBaseContentDao().getRawRowMapper());
			// The radius comes from PrefManager and is compared directly with
			// CoordinatesUtils.getDistance, so both have to use the same unit.
			double distancePoi = new Double(PrefManager.getInstance().getArgeoRadius());
			List<BaseContent> list = rawResults.getResults();
			for (BaseContent contentResult : list) {
				if (ARWorldConstants.USE_DISTANCE_FILTER_IN_POI_DATA) {
					if (contentResult.getLatitude() != 0 && contentResult.getLongitude() != 0) {
						double distanceFromUser = CoordinatesUtils.getDistance(latitute, longitude,
								contentResult.getLatitude(), contentResult.getLongitude());
						Log.d(LOG_TAG, "distance " + distanceFromUser);
						if (distanceFromUser < distancePoi) {
							contentResult.setColor(theme.getColor());
							contentResult.setRelatedTheme(theme);
							returnValue.add(contentResult);
							// Checked after adding: the 101st accepted content is added and then
							// the loop ends.
							if (returnValue.size() > 100) {
								break;
							}
						} else {
							continue;
						}
					} else {
						continue;
					}
				} else {
					contentResult.setColor(theme.getColor());
					contentResult.setRelatedTheme(theme);
					returnValue.add(contentResult);
				}
			}
		}
		return returnValue;
	}

	/**
	 * Every content row, or the mock highlight list in demo mode.
	 */
	public List<BaseContent> getBaseContents() throws SQLException {
		return PrefManager.getInstance().isInDemoMode() ? MockUtils.getHomeHighlightList() : getHelper()
				.getBaseContentDao().queryForAll();
	}

	/**
	 * Title search within one theme, restricted to type 1 or 4, status 1 and a periodEnd of 0 or
	 * not yet passed, sorted by title. Null search returns an empty list. The search text is
	 * wrapped in % on both sides, so any % or _ it contains also acts as a wildcard.
	 */
	public List<BaseContent> getBaseContentsLike(String search, String theme) throws SQLException {
		List<BaseContent> returnValue;
		if (PrefManager.getInstance().isInDemoMode()) {
			returnValue = MockUtils.getHomeHighlightList();
		} else {
			if (search == null) {
				returnValue = new ArrayList<BaseContent>();
			} else {
				returnValue = new ArrayList<BaseContent>();

				// the search text is bound as an argument
				String query = "select bcR.* from base_content bcR, base_content_theme_relationship bctr"
						+ " where bcR.title like ?"
						+ " and bctr.baseContent_id = bcR.id and bctr.theme_id = "
						+ theme
						+ " and (bcR.type = 1 or bcR.type = 4 ) and bcR.status = "
						+ 1
						+ " and (bcR.periodEnd = 0 or bcR.periodEnd >= "
						+ (new Date().getTime() / 1000) + ") order by bcR.title asc";
				Log.d(LOG_TAG, "query= " + query);
				GenericRawResults<BaseContent> rawResults = getHelper().getBaseContentDao().queryRaw(query,
						getHelper().getBaseContentDao().getRawRowMapper(), "%" + search + "%");

				returnValue = rawResults.getResults();
			}
		}
		return returnValue;

	}

	/**
	 * Both filters are optional; and() is inserted only when the type clause already exists, so
	 * the content clause chains correctly. Results are sorted by the stored order column
	 * ascending.
	 */
	public List<BaseContentMedia> getBaseContentMedias(Integer type, BaseContent baseContent) throws SQLException {
		List<BaseContentMedia> baseContentImagesCollection;
		if (PrefManager.getInstance().isInDemoMode()) {
			baseContentImagesCollection = MockUtils.getBaseContentImagesCollection();
		} else {
			QueryBuilder<BaseContentMedia, Integer> qb = getHelper().getBaseContentMediaDao().queryBuilder();
			Where<BaseContentMedia, Integer> where = qb.where();
			boolean haveType = false;
			if (type != null) {
				where.eq("mediaType", type);
				haveType = true;
			}
			if (baseContent != null) {
				if (haveType) {
					where.and();
				}
				where.eq("baseContent_id", baseContent.getId());
			}
			qb.orderBy("order", true);
			baseContentImagesCollection = qb.query();
		}
		return baseContentImagesCollection;
	}

	/**
	 * Builds one raw query for the theme's contents of a type, filtered by the user's widget
	 * selections. Each subelement contributes tables, which the from set de-duplicates, and a
	 * group of conditions joined by "and". The groups are combined with "and" and appended after
	 * the theme, type and period conditions.
	 */
	public List<BaseContent> getBaseContents(String locale, Theme theme, int type, List<SubelementFVG> subelements)
			throws SQLException {
		List<BaseContent> returnValue;
		if (PrefManager.getInstance().isInDemoMode()) {
			returnValue = MockUtils.getHomeHighlightList();
		} else {
			returnValue = new ArrayList<BaseContent>();

			String aliasTableBaseContent = TABLE_BASECONTENT_ALIAS;
			String aliasTableThemeRelatioship = TABLE_BASECONTENT_THEME_RELATIONSHIP_ALIAS;

			// A HashSet so a table needed by several subelements, such as the category table,
			// appears once in the FROM list; the same constant string must be used everywhere for
			// this to work.
			HashSet<String> from = new HashSet<String>();
			from.add(TABLE_BASECONTENT);
			from.add(TABLE_BASECONTENT_THEME_RELATIONSHIP);

			StringBuilder query = new StringBuilder("");

			StringBuilder filterQuery = new StringBuilder("");
			String filterQueryString = "";
			boolean almostOne = false;
			if (subelements != null && subelements.size() > 0) {
				int k = 0;
				int numberNoneCondition = 0;
				for (SubelementFVG fvg : subelements) {
					// ret[0] holds table entries, ret[1] condition strings, and only the length of
					// ret[2] is used: the number of "( 1=%d )" placeholders the subelement
					// produced.
					String[][] ret = createQueryFromSubelement(fvg);
					for (String fromPart : ret[0]) {
						from.add(fromPart);
					}
					numberNoneCondition += ret[2].length;

					if (ret[1] != null && ret[1].length > 0) {
						if (k > 0) {
							filterQuery.append("/*AND1*/");
							filterQuery.append(" and ");
						}
						filterQuery.append("(");
						int j = 0;

						for (String wherePart : ret[1]) {
							almostOne = true;
							// k counts every condition written, across all subelements.
							k++;
							if (j > 0) {
								filterQuery.append("/*AND2*/");
								filterQuery.append(" and ");
							}
							filterQuery.append(wherePart);
							j++;
						}
						filterQuery.append(")");
					}
				}

				filterQueryString = filterQuery.toString();
				// When every written condition is a placeholder each %d becomes 0, and "1=0" makes
				// the query return nothing; otherwise each becomes 1 and "1=1" is neutral.
				// Example: one placeholder and one real condition gives k=2 and 1 placeholder, so
				// value 1 and the real condition decides; a single placeholder alone gives k=1, so
				// value 0.
				int value = (numberNoneCondition == k) ? 0 : 1;
				Integer[] values = new Integer[numberNoneCondition];
				for (int i = 0; i < numberNoneCondition; i++) {
					values[i] = value;
				}
				// String.format fills each %d in order with the chosen 0 or 1.
				filterQueryString = String.format(filterQueryString, (Object[]) values);
			}

			query.append("select ").append(aliasTableBaseContent).append(".* ");
			query.append(", wr.id as myfvgWhishlistId ");
			int i = 0;

			query.append(" from ");
			// The index check puts commas between entries but not after the last; HashSet
			// iteration order decides the table order.
			for (String f : from) {
				query.append(f);
				if (i < from.size() - 1) {
					query.append(", ");
				}
				i++;
			}
			// wr.id is set when the content is already in a wishlist
			query.append(" left outer join base_content_wishlist_relationship wr on ").append(aliasTableBaseContent)
					.append(".id = wr.baseContent_id ");
			query.append(" where ").append(aliasTableBaseContent).append(".id").append(" = ")
					.append(aliasTableThemeRelatioship).append(".baseContent_id");
			query.append(" and ").append(aliasTableThemeRelatioship).append(".theme_id")
					.append(" = ").append(theme.getIdentifier());
			query.append(" and ").append(aliasTableBaseContent).append(".type")
					.append(" = ").append(type);
			query.append(" and ").append(" ( ").append(aliasTableBaseContent).append(".periodEnd").append(" >= ").append(System.currentTimeMillis() / 1000).append(" or ")
					.append(aliasTableBaseContent).append(".periodEnd").append(" = ").append(0).append(" ) ");
			// The dynamic group is appended only when at least one subelement produced a
			// condition.
			if (almostOne) {
				query.append(" and ");
				query.append("/*DYNAMIC*/");
				query.append(" (");
				query.append(filterQueryString);
				query.append(")");
			}

			Log.d(LOG_TAG, "getBaseContents query= " + query.toString());
			GenericRawResults<BaseContent> rawResults = getHelper().getBaseContentDao().queryRaw(query.toString(), mapperWithWishlist);
			returnValue = rawResults.getResults();

			for (BaseContent contentResult : returnValue) {
				if (type != 5) {
					contentResult.setColor(theme.getColor());
					contentResult.setRelatedTheme(theme);
				} else {
					if (type != 6) {
						contentResult.setColor(theme.getColor());
						contentResult.setRelatedTheme(theme);
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * All contents linked to the theme, each tagged with the theme's color and theme; when
	 * includeAccomodations is false, rows with type 5 are left out. The locale argument is not
	 * used.
	 */
	public List<BaseContent> getBaseContent(String locale, Theme theme, boolean includeAccomodations)
			throws SQLException {
		List<BaseContent> returnValue;
		if (PrefManager.getInstance().isInDemoMode()) {
			returnValue = MockUtils.getHomeHighlightList();
		} else {
			returnValue = new ArrayList<BaseContent>();
			String query = "select bc.* from base_content bc, base_content_theme_relationship bcThemeRel"
					+ " where bc.id = bcThemeRel.baseContent_id and bcThemeRel.theme_id = \"" + theme.getIdentifier()
					+ "\" ";
			if (!includeAccomodations) {
				query += "and bc.type <> 5";
			}
			GenericRawResults<BaseContent> rawResults = getHelper().getBaseContentDao().queryRaw(query,
					getHelper().getBaseContentDao().getRawRowMapper());
			returnValue = rawResults.getResults();

			for (BaseContent contentResult : returnValue) {
				contentResult.setColor(theme.getColor());
				contentResult.setRelatedTheme(theme);
			}
		}
		return returnValue;
	}

	/**
	 * Looks up by the baseContentId column and returns the first match or null; getBaseContentById
	 * below matches the id column instead.
	 */
	public BaseContent getBaseContent(String baseContentId) throws SQLException {
		QueryBuilder<BaseContent, Integer> queryBuilder = getHelper().getBaseContentDao().queryBuilder();
		queryBuilder.where().eq("baseContentId", baseContentId);
		return queryBuilder.queryForFirst();
	}

	public BaseContent getBaseContentById(String id) throws SQLException {
		QueryBuilder<BaseContent, Integer> queryBuilder = getHelper().getBaseContentDao().queryBuilder();
		queryBuilder.where().eq("id", id);
		return queryBuilder.queryForFirst();
	}

	/**
	 * Newest row by dateModification. For type 1, ORMLite applies the operators left to right,
	 * giving (type 1 or type 3) and events false; getEventWithLastModificationDate covers type 1
	 * rows with events true.
	 */
	public BaseContent getBaseContentWithLastModificationDate(int type) throws SQLException {
		QueryBuilder<BaseContent, Integer> queryBuilder = getHelper().getBaseContentDao().queryBuilder();
		if (type == 1) {
			queryBuilder.where().eq("type", type).or().eq("type", 3).and().eq("events", false);
		} else {
			queryBuilder.where().eq("type", type);
		}
		queryBuilder.orderBy("dateModification", false).limit(1L);
		return queryBuilder.queryForFirst();
	}

	public BaseContent getEventWithLastModificationDate() throws SQLException {
		QueryBuilder<BaseContent, Integer> queryBuilder = getHelper().getBaseContentDao().queryBuilder();
		queryBuilder.where().eq("type", 1)
				.and().eq("events", true);
		queryBuilder.orderBy("dateModification", false).limit(1L);
		return queryBuilder.queryForFirst();
	}

	/**
	 * Lazily filled by getSharedMedias and reset to null by persistConfigFile; getSharedMedia
	 * reads this field directly after making sure it is filled.
	 */
	private List<SharedMedia> cachedSharedMedias = null;

	/**
	 * Returns the cached list unless forceReload is true or nothing is cached. In demo mode the
	 * mock list is returned without being cached.
	 */
	public List<SharedMedia> getSharedMedias(boolean forceReload) throws SQLException {
		if (cachedSharedMedias == null || forceReload) {
			if (PrefManager.getInstance().isInDemoMode()) {
				return MockUtils.getSharedMedias();
			}
			QueryBuilder<SharedMedia, Integer> queryBuilder = getHelper().getSharedMediaDao().queryBuilder();
			cachedSharedMedias = queryBuilder.query();
		}
		return cachedSharedMedias;
	}

	/**
	 * Filters the cached shared media: the database id is compared ignoring case and, when type is
	 * not null, the media type must match exactly. Media with a null database id never match; in
	 * demo mode the mock list is returned unfiltered.
	 */
	public List<SharedMedia> getSharedMedia(String databaseId, String type) throws SQLException {
		List<SharedMedia> returnValue;
		if (PrefManager.getInstance().isInDemoMode()) {
			returnValue = MockUtils.getSharedMedias();
		} else {
			returnValue = new ArrayList<SharedMedia>();
			// This call fills cachedSharedMedias on first use, which the loop below then reads.
			if (getSharedMedias(false) != null) {
				for (SharedMedia media : cachedSharedMedias) {
					if (type != null) {
						if (media != null && media.getType() != null && media.getDatabaseId() != null
								&& media.getType().equals(type) && media.getDatabaseId().equalsIgnoreCase(databaseId)) {
							returnValue.add(media);
						}
					} else {
						if (media != null && media.getDatabaseId() != null
								&& media.getDatabaseId().equalsIgnoreCase(databaseId)) {
							returnValue.add(media);
						}
					}
				}
			}
		}

		return returnValue;
	}

	/**
	 * Wraps a field name and value in an ORMLite SelectArg so it is bound as a query argument
	 * rather than written into the SQL.
	 */
	public SelectArg getSelectArg(String fieldName, Object value) {
		return new SelectArg(fieldName, value);
	}

	/**
	 * Track points for a single factor, in stored order; associateItineraryTrackPoints wrote order
	 * as the array index.
	 */
	public List<BaseContentItineraryTrackPoint> getItineraryTrackPoints(BaseContent itinerary, int factor) throws SQLException {
		List<BaseContentItineraryTrackPoint> itineraryTrackPointCollection;
		if (PrefManager.getInstance().isInDemoMode()) {
			itineraryTrackPointCollection = MockUtils.getItineraryTrackPointCollection();
		} else {
			QueryBuilder<BaseContentItineraryTrackPoint, Integer> queryBuilder = getHelper()
					.getBaseContentItineraryTrackPointDao().queryBuilder();
			queryBuilder.where().eq("itinerary_id", itinerary.getId())
					.and()
					.eq("factor", factor);
			queryBuilder.orderBy("order", true);
			itineraryTrackPointCollection = queryBuilder.query();
		}
		return itineraryTrackPointCollection;
	}

	/**
	 * Contents of the itinerary in ascending order; returns null, not an empty list, when the
	 * itinerary has no rows.
	 */
	public List<BaseContent> getItineraryBaseContents(BaseContent itinerary) throws SQLException {
		List<BaseContent> returnValue = null;
		QueryBuilder<BaseContentItineraryRelationship, Integer> queryBuilder = getHelper()
				.getBaseContentItineraryRelationshipDao().queryBuilder();
		queryBuilder.where().eq("itinerary_id", itinerary.getId());
		queryBuilder.orderBy("order", true);
		List<BaseContentItineraryRelationship> queryResult = queryBuilder.query();
		if (queryResult != null && queryResult.size() > 0) {
			returnValue = new ArrayList<BaseContent>(queryResult.size());
			for (BaseContentItineraryRelationship bcir : queryResult) {
				returnValue.add(bcir.getBaseContent());
			}
		}
		return returnValue;
	}

	/**
	 * Returns the distinct non-empty values of one filter field among contents of a theme and of
	 * the content types mapped from databaseJSONType, sorted ascending. An optional pre-filter key
	 * and value narrows the contents, with the value bound as a query argument.
	 */
	public String[] getFilterLabel(String theme, String databaseKey, String databaseJSONType, String databasePreKey,
			String databasePreValue) throws SQLException {
		String[] filterLabel;
		if (PrefManager.getInstance().isInDemoMode()) {
			filterLabel = MockUtils.getFilterLabel(theme);
		} else {
			String mode = null;
			try {
				// Used only as a check: a theme that is not an integer string, such as
				// "Accomodation", is set to null so no theme condition is added; a numeric theme
				// is appended later as given.
				Integer.valueOf(theme);
			} catch (Exception e) {
				Log.i(mode, "Accomodation");
				theme = null;
			}
			String field;
			StringBuilder query;
			// A HashSet so tables added both by the key and by the pre-key appear only once, for
			// example when both are "categories.name".
			HashSet<String> tempFrom = new HashSet<String>();
			Integer[] type = DBCostants.getBaseContentTypeFromJson(databaseJSONType);
			if (databaseKey.equalsIgnoreCase("categories.name")) {
				tempFrom.add(TABLE_BASECONTENT);
				tempFrom.add(TABLE_BASECONTENT_THEME_RELATIONSHIP);
				tempFrom.add(TABLE_BASECONTENT_CATEGORY);
				field = " bcc.label ";
				query = new StringBuilder(" where bctr.baseContent_id = bc.id and bctr.baseContent_id = bcc.baseContent_id");
			} else if (databaseKey.equalsIgnoreCase("subCategories.name")) {
				tempFrom.add(TABLE_BASECONTENT);
				tempFrom.add(TABLE_BASECONTENT_THEME_RELATIONSHIP);
				tempFrom.add(TABLE_BASECONTENT_SUBCATEGORY);
				field = " bcsc.label ";
				query = new StringBuilder(" where bctr.baseContent_id = bc.id and bctr.baseContent_id = bcsc.baseContent_id");
			} else {
				tempFrom.add(TABLE_BASECONTENT);
				tempFrom.add(TABLE_BASECONTENT_THEME_RELATIONSHIP);
				// Any other key is read straight from the content table, quoted as a single column
				// name.
				field = " bc." + quoteColumnName(databaseKey) + " ";
				query = new StringBuilder(" where bctr.baseContent_id = bc.id ");
			}

			List<String> queryArgs = new ArrayList<String>();
			if (databasePreKey != null && databasePreValue != null) {
				if (databasePreKey.equalsIgnoreCase("categories.name")) {
					tempFrom.add(TABLE_BASECONTENT_CATEGORY);
					query.append(" and bcc.baseContent_id = bc.id and bcc.label = ?");
				} else if (databasePreKey.equalsIgnoreCase("subCategories.name")) {
					tempFrom.add(TABLE_BASECONTENT_SUBCATEGORY);
					query.append(" and bcsc.baseContent_id = bc.id and bcsc.label = ?");
				} else {
					tempFrom.add(TABLE_BASECONTENT);
					query.append(" and ").append("bc").append(".").append(quoteColumnName(databasePreKey)).append(" = ?");
				}
				queryArgs.add(databasePreValue);
			}
			if (theme != null) {
				query.append(" and bctr.theme_id = " ).append(theme);
			}

			// The mapped types are joined with "or" in one parenthesized group; a null or empty
			// type list adds no type condition.
			if (type != null && type.length > 0) {
				query.append(" and (");
				for (int i = 0; i < type.length; i++) {
					if (i != 0) {
						query.append(" or ");
					}
					query.append(" bc.type = ").append(type[i]);
				}
				query.append(" )");
			}

			// Example with key "categories.name", theme "3" and no pre-filter: "select distinct
			// bcc.label from <tables> where bctr.baseContent_id = bc.id and bctr.baseContent_id =
			// bcc.baseContent_id and bctr.theme_id = 3 and ( bc.type = … ) and bcc.label != ""
			// order by bcc.label asc".
			int i = 0;
			StringBuilder finalQuery = new StringBuilder();
			finalQuery.append("select distinct ").append(field).append(" from ");
			for (String fromPart : tempFrom) {
				if (i != 0) {
					finalQuery.append(", ");
				}
				finalQuery.append(fromPart);
				i++;
			}
			finalQuery.append(" ").append(query);
			// Drops empty labels; NULL values are dropped too, since a comparison with NULL is
			// never true in SQL.
			finalQuery.append(" and ").append(field).append(" != \"\" ");
			finalQuery.append(" order by ").append(field).append(" asc");
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "getFilterLabel query= " + finalQuery.toString());
			}
			List<String> returnValue = new ArrayList<String>();
			// The DAO used only runs the raw SQL; the query itself decides which tables are read.
			GenericRawResults<String> rawResults = getHelper().getBaseContentCategoryDao().queryRaw(
					finalQuery.toString(),
					new RawRowMapper<String>() {

						@Override
						public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
							return resultColumns[0];
						}

					}, queryArgs.toArray(new String[queryArgs.size()]));
			// The value list is built only in verbose mode; labels are copied into the result
			// either way.
			StringBuilder log = new StringBuilder("getFilterLabel value=[");
			List<String> label = rawResults.getResults();
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "getFilterLabel size= " + label.size());
			}
			String temp;
			for (int k = 0, size = label.size(); k < size; k++) {
				temp = label.get(k);
				if (verboseModeEnabled) {
					log.append(temp);
					if (k < size - 1) {
						log.append(",");
					}
				}
				returnValue.add(temp);
			}
			if (verboseModeEnabled) {
				log.append("]");
				Log.d(LOG_TAG, log.toString());
			}
			filterLabel = returnValue.toArray(new String[returnValue.size()]);
		}
		return filterLabel;
	}

	/**
	 * Wraps the name in backticks and doubles any backtick inside, so it is always read as one
	 * identifier: "price" gives `price` and "a`b" gives `a``b`.
	 */
	private static String quoteColumnName(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Preview image URL when non-empty, else the main image URL when non-empty, else null.
	 */
	public String getPreviewImageUrl(BaseContent baseContent) {
		String returnValue = null;
		if (baseContent != null) {
			if (baseContent.getPreviewImageUrl() != null && baseContent.getPreviewImageUrl().length() > 0) {
				returnValue = baseContent.getPreviewImageUrl();
			} else if (baseContent.getImageUrl() != null && baseContent.getImageUrl().length() > 0) {
				returnValue = baseContent.getImageUrl();
			}
		}
		return returnValue;
	}

	/**
	 * Prefers the main image URL. Without one it uses the first image media in stored order; only
	 * when the content has no image media at all does it fall back to the preview URL. A media
	 * query error is printed and treated as no media.
	 */
	public String getDetailImageUrl(BaseContent baseContent) {
		String returnValue = null;
		if (baseContent != null) {
			if (baseContent.getImageUrl() != null && baseContent.getImageUrl().length() > 0) {
				returnValue = baseContent.getImageUrl();
			} else {
				List<BaseContentMedia> baseContentMedias = null;
				try {
					baseContentMedias = getBaseContentMedias(DBCostants.BASECONTENT_MEDIA_TYPE_IMAGE, baseContent);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (baseContentMedias != null && baseContentMedias.size() > 0) {
					Log.d(LOG_TAG, "Retrieving preview image from gallery...");
					// When the first media row has an empty URL, the result stays null; the
					// preview URL is not tried in that case.
					BaseContentMedia media = baseContentMedias.get(0);
					if (media != null && media.getUrl() != null && media.getUrl().length() > 0) {
						returnValue = media.getUrl();
					}
				} else {
					if (baseContent.getPreviewImageUrl() != null && baseContent.getPreviewImageUrl().length() > 0) {
						returnValue = baseContent.getPreviewImageUrl();
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Prefix joined with the capitalized main filter key to form the getter name called by
	 * reflection.
	 */
	private static final String GET_METHOD_PREFIX = "get";

	/**
	 * Table entries carry their alias, and the hand-built queries reference the aliases defined by
	 * these constants (bc, bctr, bcc, bcsc).
	 */
	private static final String TABLE_BASECONTENT = "base_content as bc";

	private static final String TABLE_BASECONTENT_THEME_RELATIONSHIP = "base_content_theme_relationship as bctr";

	private static final String TABLE_BASECONTENT_CATEGORY = "base_content_category as bcc";

	private static final String TABLE_BASECONTENT_SUBCATEGORY = "base_content_subcategory as bcsc";

	private static final String TABLE_BASECONTENT_ALIAS = "bc";

	private static final String TABLE_BASECONTENT_THEME_RELATIONSHIP_ALIAS = "bctr";

	private static final String TABLE_BASECONTENT_CATEGORY_ALIAS = "bcc";

	private static final String TABLE_BASECONTENT_SUBCATEGORY_ALIAS = "bcsc";

	/**
	 * Turns one widget subelement, and recursively the child chosen by its selection, into query
	 * parts: [0] tables to add, [1] conditions to join with "and", [2] an array whose length
	 * counts the "( 1=%d )" placeholders. A subelement without a database key or condition
	 * contributes nothing.
	 */
	private static String[][] createQueryFromSubelement(SubelementFVG subelement) {
		String[][] result = new String[3][];
		result[2] = new String[0]; // dummy contitions (with no database usage)
		HashSet<String> tempFrom = new HashSet<String>();
		HashSet<String> whereQuery = new HashSet<String>();

		if (subelement.getDatabaseKey() != null && subelement.getDatabaseCondition() != null) {
			String[] listSettedValue;
			if (subelement.getSettedValue() != null && subelement.getSettedValue().length > 0) {
				listSettedValue = subelement.getSettedValue();
			} else {
				listSettedValue = new String[0];
			}
			String field;
			String where = "(";

			// No selected value, a value mapped to "%*%" or one mapped to "XXX" all skip the
			// normal condition; only "XXX" adds a placeholder that the caller fills with 0 or 1.
			// The scan stops at the first marker found.
			boolean isValidValue = (listSettedValue.length > 0);
			boolean isAllValueCondition = false;
			boolean isNoneValueCondition = false;
			for (int i = 0; i < listSettedValue.length; i++) {
				if (SubelementFVGConverter.getQueryValue(subelement, listSettedValue[i]).equals("%*%")) {
					isAllValueCondition = true;
					break;
				} else if (SubelementFVGConverter.getQueryValue(subelement, listSettedValue[i]).equals("XXX")) {
					isNoneValueCondition = true;
					break;
				}
			}
			if (!isValidValue || isAllValueCondition || isNoneValueCondition) {
				whereQuery.clear();
				if (isNoneValueCondition) {
					whereQuery.add("( 1=%d )");
					// The array starts empty, so this sets the placeholder count to 1; its
					// elements stay null because only the length is read.
					result[2] = new String[result[2].length + 1];
				}
			} else {
				// Category and subcategory keys join the label table to the content through the
				// theme relationship and compare against its label column.
				if (subelement.getDatabaseKey().equalsIgnoreCase("categories.name")) {
					tempFrom.add(TABLE_BASECONTENT_THEME_RELATIONSHIP);
					whereQuery.add(
							TABLE_BASECONTENT_THEME_RELATIONSHIP_ALIAS + ".baseContent_id"
									+ " = " + TABLE_BASECONTENT_ALIAS + ".id");
					tempFrom.add(TABLE_BASECONTENT_CATEGORY);
					whereQuery.add(TABLE_BASECONTENT_THEME_RELATIONSHIP_ALIAS + ".baseContent_id" + " = " +
							TABLE_BASECONTENT_CATEGORY_ALIAS + ".baseContent_id");
					tempFrom.add(TABLE_BASECONTENT_CATEGORY);
					field = TABLE_BASECONTENT_CATEGORY_ALIAS + ".label";
				} else if (subelement.getDatabaseKey().equalsIgnoreCase("subCategories.name")) {
					tempFrom.add(TABLE_BASECONTENT_THEME_RELATIONSHIP);
					whereQuery.add(TABLE_BASECONTENT_THEME_RELATIONSHIP_ALIAS + ".baseContent_id" + " = " +
							TABLE_BASECONTENT_ALIAS + ".id");
					tempFrom.add(TABLE_BASECONTENT_SUBCATEGORY);
					whereQuery.add(TABLE_BASECONTENT_THEME_RELATIONSHIP_ALIAS + ".baseContent_id" + " = " +
							TABLE_BASECONTENT_SUBCATEGORY_ALIAS + ".baseContent_id");
					tempFrom.add(TABLE_BASECONTENT_SUBCATEGORY);
					field = TABLE_BASECONTENT_SUBCATEGORY_ALIAS + ".label";
				} else if (subelement.getDatabaseKey().indexOf("period") >= 0) {
					tempFrom.add(TABLE_BASECONTENT);
					field = TABLE_BASECONTENT_ALIAS + "." + subelement.getDatabaseKey();
				} else {

					tempFrom.add(TABLE_BASECONTENT);
					field = TABLE_BASECONTENT_ALIAS + "." + subelement.getDatabaseKey();
				}

				// The selected values are joined with "or" inside one parenthesized group, so any
				// selected value matches.
				for (int i = 0; i < listSettedValue.length; i++) {
					if (i != 0) {
						where += " or ";
					}
					// For "between" each selected value is an index into the subelement's values.
					// The last index gives field greater than the previous value; any other index
					// gives field between the previous value plus one and its own value. With
					// values "0", "10", "50", "100", index 2 gives between 11 and 50 and index 3
					// gives greater than 50.
					if (DBCostants.conditions.between.name().equals(subelement.getDatabaseCondition())) {
						int value = Integer.valueOf(listSettedValue[i]);
						if (value == subelement.getDatabaseValue().length - 1) {
							where += field
									+ DBCostants
											.getDatabaseConditionfromJson(DBCostants.conditions.greater.name())
									+ "\"" + SubelementFVGConverter.getQueryValue(subelement, String.valueOf(value - 1))
									+ "\" ";
						} else {
							where += field
									+ DBCostants.getDatabaseConditionfromJson(subelement.getDatabaseCondition())
									+ "\""
									+ (Integer.valueOf(SubelementFVGConverter.getQueryValue(subelement,
											String.valueOf(value - 1))) + 1) + "\" and " + "\""
									+ SubelementFVGConverter.getQueryValue(subelement, listSettedValue[i]) + "\" ";
						}
					} else {
						where += field
								+ DBCostants.getDatabaseConditionfromJson(subelement.getDatabaseCondition())
								+ "\"" + SubelementFVGConverter.getQueryValue(subelement, listSettedValue[i]) + "\"";
						// period conditions also match contents without a period end
						if (DBCostants.isPeriodConditionfromJson(subelement.getDatabaseCondition())) {
							where += " or bc.periodEnd = 0 ";
						}
					}
				}
				where += " )";
				// The whole or-group is added as one condition.
				whereQuery.add(where);
			}

			// Child subelements are chosen by the selected indexes; with no selection the widget's
			// single-value index is used, and a non-numeric selection falls back to that same
			// index. The chosen child's tables and conditions are merged into this result, and
			// only children that produced conditions contribute.
			if (subelement.getSubelements() != null && subelement.getSubelements().length > 0) {
				if (listSettedValue.length == 0 && SDWidgetController.getIndexFromSingleValue(subelement) > -1) {
					listSettedValue = new String[] { String.valueOf(SDWidgetController
							.getIndexFromSingleValue(subelement)) };
				}
				for (int i = 0; i < listSettedValue.length; i++) {
					int value;
					try {
						value = Integer.valueOf(listSettedValue[i]);
					} catch (Exception e) {
						value = SDWidgetController.getIndexFromSingleValue(subelement);
					}
					// Indexes outside the child array, including -1 from getIndexFromSingleValue,
					// are skipped.
					if ((value >= 0) && (value < subelement.getSubelements().length)) {
						if (subelement.getSubelements()[value] != null) {
							String[][] returnValue = createQueryFromSubelement((SubelementFVG) subelement
									.getSubelements()[value]);
							if (returnValue != null && returnValue.length >= 2 && returnValue[1] != null
									&& returnValue[1].length > 0) {
								if (returnValue[0] != null && returnValue[0].length > 0) {
									for (String s : returnValue[0]) {
										tempFrom.add(s);
									}
								}
								for (String s : returnValue[1]) {
									whereQuery.add(s);
								}
							}
						}
					}
				}
			}
		}
		// Both parts come from HashSets, so repeated tables or join conditions from parent and
		// child appear once and their order is not fixed.
		result[0] = tempFrom.toArray(new String[tempFrom.size()]);
		result[1] = whereQuery.toArray(new String[whereQuery.size()]);
		return result;
	}

	/**
	 * Upserts the wishlist; null is ignored.
	 */
	public void persist(Wishlist mWishlist) throws Exception {
		if (mWishlist != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Persisting wishlist " + mWishlist.getTitle());
			}
			getHelper().getWishlistDao().createOrUpdate(mWishlist);
		}
	}

	public void persist(SocialProfile socialProfile) throws Exception {
		if (socialProfile != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Persisting socialProfile " + socialProfile.getId() );
			}
			getHelper().getSocialProfileDao().createOrUpdate(socialProfile);
		}
	}

	/**
	 * Does not reset cachedSharedMedias, so getSharedMedias(false) keeps returning the earlier
	 * list until a reload.
	 */
	public void persit(SharedMedia media) throws SQLException {
		getHelper().getSharedMediaDao().createOrUpdate(media);
	}

	/**
	 * Deletes the wishlist row, then its content relationships, matched on getWishlistid rather
	 * than on the DAO id; the two deletes are not in a transaction.
	 */
	public void delete(Wishlist wishlist) throws Exception {
		if (wishlist != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Deleting wishlist " + wishlist.getTitle());
			}
			
			getHelper().getWishlistDao().delete(wishlist);
			
			// also remove the contents associated to the wishlist
			DeleteBuilder<BaseContentWishlistRelationship, Integer> deleteBuilder = getHelper()
					.getBaseContentWishlistRelationshipDao().deleteBuilder();
			deleteBuilder.where().eq("wishlist_id", wishlist.getWishlistid());
			deleteBuilder.delete();
		}
	}

	/**
	 * Upserts a new relationship for the pair; does nothing unless both arguments are set.
	 */
	public void associateWishlistBaseContents(Wishlist wishlist, BaseContent baseContent) throws Exception {
		if (wishlist != null && baseContent != null) {
			if (verboseModeEnabled) {
				Log.d(LOG_TAG, "Persisting baseContentWishlistRelationship for wishlist : " + wishlist.getWishlistid() + " - " + wishlist.getTitle() + " and baseContent " + baseContent.getId());
			}
			getHelper().getBaseContentWishlistRelationshipDao().createOrUpdate(new BaseContentWishlistRelationship(wishlist, baseContent));
		}
	}

	/**
	 * With a wishlist, removes that one pair; without one, removes the content from every
	 * wishlist. Any count other than 1 is logged, so a content removed from three wishlists
	 * deletes three rows and still logs.
	 */
	public void unassociateWishlistBaseContents(Wishlist wishlist, BaseContent baseContent) throws Exception {
		if (baseContent != null) {
			if (wishlist != null) {
				if (verboseModeEnabled) {
					Log.d(LOG_TAG,
							"Deleting baseContentWishlistRelationship for wishlist : " + wishlist.getWishlistid() + " - " + wishlist.getTitle() + " and baseContent "
									+ baseContent.getId());
				}
				DeleteBuilder<BaseContentWishlistRelationship, Integer> deleteBuilder = getHelper()
						.getBaseContentWishlistRelationshipDao().deleteBuilder();
				deleteBuilder.where().eq("wishlist_id", wishlist.getWishlistid()).and().eq("baseContent_id", baseContent.getId());
				int result = deleteBuilder.delete();
				if (result != 1) {
					Log.d(LOG_TAG, "nessuna associazione da cancellare per wishlist_id="+wishlist.getWishlistid() + " e baseContent_id=" + baseContent.getId());
				}
			} else {
				if (verboseModeEnabled) {
					Log.d(LOG_TAG, "Deleting baseContent "  + baseContent.getId() + " from all wishlist that contains it" );
				}
				DeleteBuilder<BaseContentWishlistRelationship, Integer> deleteBuilder = getHelper()
						.getBaseContentWishlistRelationshipDao().deleteBuilder();
				deleteBuilder.where().eq("baseContent_id", baseContent.getId());
				
				int result = deleteBuilder.delete();
				if (result != 1) {
					Log.d(LOG_TAG, "nessuna associazione da cancellare per baseContent_id=" + baseContent.getId());
				}
			}
		} else {
			Log.e(LOG_TAG, "basecontent null");
		}
	}


	/**
	 * Loads the visible wishlists, then widens each one's date range from its contents: dateFrom
	 * moves to the earliest positive start date and dateTo to the latest end date, only when unset
	 * or narrower. The dates are changed on the returned objects only, not written back.
	 */
	public List<Wishlist> getWishlists(final String socilProfileId) throws Exception {
		QueryBuilder<Wishlist, Integer> qb = getHelper().getWishlistDao().queryBuilder();
		// Wishlists owned by "myfvg_social_id", by the given profile id when it is not null, or by
		// nobody.
		Where<Wishlist, Integer> builder = qb.where().eq("socialProfile_id", "myfvg_social_id");
		if (socilProfileId != null) {
			builder.or().eq("socialProfile_id", socilProfileId);
		}
		builder.or().isNull("socialProfile_id");

		builder.and(builder, builder.eq("flag", Integer.valueOf(1))
				.or().eq("flag", Integer.valueOf(0)));

		Log.d(this, qb.prepareStatementString());
		final List<Wishlist> list = qb.query();
		for (Wishlist ws : list) {
			List<BaseContent> blis = getWishlistBaseContents(ws);
			if (blis != null && blis.size() > 0) {
				// Ascending by start date puts zero dates first; the loop below skips them. Starts
				// [0, 500, 300] sort to [0, 300, 500] and give dateFrom 300.
				Collections.sort(blis, new Comparator<BaseContent>() {
					@Override
					public int compare(BaseContent lhs, BaseContent rhs) {
						return (lhs.getMyFvgStartDate() < rhs.getMyFvgStartDate()) ? -1 : (lhs.getMyFvgStartDate() > rhs.getMyFvgStartDate()) ? 1 : 0;
					}
				});
				long dateFrom = 0;
				for (int i = 0; i < blis.size(); i++) {
					if (blis.get(i).getMyFvgStartDate() > 0L) {
						dateFrom = blis.get(i).getMyFvgStartDate();
						break;
					}
				}
				// Applied only when the wishlist has no dateFrom or a later one.
				if (dateFrom > 0 && (ws.getDateFrom() == 0 || ws.getDateFrom() > dateFrom)) {
					ws.setDateFrom(dateFrom);
				}

				// Descending by end date, so the first element holds the latest end date: ends
				// [200, 900, 400] give 900.
				Collections.sort(blis, new Comparator<BaseContent>() {
					@Override
					public int compare(BaseContent lhs, BaseContent rhs) {
						return (lhs.getMyFvgEndDate() < rhs.getMyFvgEndDate()) ? 1 : (lhs.getMyFvgEndDate() > rhs.getMyFvgEndDate()) ? -1 : 0;
					}
				});

				// Applied only when the wishlist has no dateTo or an earlier one.
				if (ws.getDateTo() == 0 || ws.getDateTo() < blis.get(0).getMyFvgEndDate()) {
					ws.setDateTo(blis.get(0).getMyFvgEndDate());
				}
			}
		}
		return list;
	}
	
	/**
	 * Wishlists whose flag column is 2.
	 */
	public List<Wishlist> getWishlistsToDelete() throws Exception {
		QueryBuilder<Wishlist, Integer> qb = getHelper().getWishlistDao().queryBuilder();
		qb.where().eq("flag", 2);
		return qb.query();
	}
	
	/**
	 * Wishlists whose flag is 0 and that have an owner.
	 */
	public List<Wishlist> getWishlistsToUpdate() throws Exception {
		QueryBuilder<Wishlist, Integer> qb = getHelper().getWishlistDao().queryBuilder();
		qb.where().eq("flag", 0).and().isNotNull("socialProfile_id");
		return qb.query();
	}
	
	/**
	 * All relationship rows of the wishlist, matched on getWishlistid.
	 */
	public List<BaseContentWishlistRelationship> getBaseContentWishlistRelationshipList(Wishlist wishlist) throws Exception{
		QueryBuilder<BaseContentWishlistRelationship, Integer> qb = getHelper().getBaseContentWishlistRelationshipDao().queryBuilder();
		qb.where().eq("wishlist_id", wishlist.getWishlistid());
		return qb.query();
	}
	
	/**
	 * 
	 * @param userProfileId - id del profilo utente
	 */
	public List<Wishlist> getWishlistsByOwner(final String userProfileId) throws Exception {
		QueryBuilder<Wishlist, Integer> qb = getHelper().getWishlistDao().queryBuilder();
		qb.where().eq("socialProfile_id", userProfileId);
		return qb.query();
	}
	
	/**
	 * Ritorna tutte le wishlist senza owner.
	 * @return la lista delle wishlist senza owner
	 */
	public List<Wishlist> getWishlistsWithoutOwner() throws Exception {
		QueryBuilder<Wishlist, Integer> qb = getHelper().getWishlistDao().queryBuilder();
		qb.where().isNull("socialProfile_id");
		return qb.query();
	}
	
	/**
	 * For each relationship, reloads the full content by id and overlays the relationship's start
	 * and end dates, image paths and wishlist id, plus the color and theme of the theme stored on
	 * the relationship. Relationships without a content are logged and skipped; a null wishlist
	 * gives an empty list.
	 */
	public List<BaseContent> getWishlistBaseContents(Wishlist wishlist) throws Exception {
		List<BaseContent> result = new ArrayList<BaseContent>();
		if (wishlist != null) {
			QueryBuilder<BaseContentWishlistRelationship, Integer> qb = getHelper().getBaseContentWishlistRelationshipDao().queryBuilder();
			qb.where().eq("wishlist_id", wishlist.getWishlistid());
			List<BaseContentWishlistRelationship> qResult = qb.query();
			for (BaseContentWishlistRelationship record : qResult) {
				if (record.getBaseContent() != null) {
					BaseContent bc = getBaseContentById(record.getBaseContent().getId());
					bc.setMyFvgStartDate(record.getStartDate());
					bc.setMyFvgEndDate(record.getEndDate());
					bc.setMyFvgImageListPath(record.getImagePathList());
					bc.setMyfvgWhishlistId(record.getWishlist().getWishlistid());
					
					// getTheme returns null for a null identifier, in which case the content keeps
					// no color or related theme.
					Theme theme = getTheme(record.getThemeIdentifier());
					if (theme != null) {
						bc.setColor(theme.getColor()); 
						bc.setRelatedTheme(theme);
					}
					result.add(bc);
				} else {
					Log.e(LOG_TAG, "BaseContentWishlistRelationship no baseContent for wishlist_id=" + wishlist.getWishlistid());
				}
			}
		}
		
		return result;
	}
	
	/**
	 * True when the content appears in at least one wishlist.
	 */
	public boolean isWishlistBaseContent(BaseContent baseContent) throws Exception {
		QueryBuilder<BaseContentWishlistRelationship, Integer> qb = getHelper().getBaseContentWishlistRelationshipDao().queryBuilder();
		return qb.where().eq("baseContent_id", baseContent.getId()).countOf() > 0;
	}
	
	/**
	 * Theme of the first theme relationship found for the content.
	 */
	public Theme getBaseContentTheme(BaseContent baseContent) throws Exception {
		QueryBuilder<BaseContentThemeRelationship, Integer> qb = getHelper().getBaseContentThemeRelationshipDao().queryBuilder();
		qb.where().eq("baseContent_id", baseContent.getId());
		return qb.queryForFirst().getTheme();
	}
	
	
	/**
	 * Deletes base_content rows by baseContentId only; rows in the association tables are removed
	 * by their own methods.
	 */
	public void removeBaseContent(BaseContent content) throws Exception {
		DeleteBuilder<BaseContent, Integer> st = getHelper().getBaseContentDao().deleteBuilder();
		st.where().eq("baseContentId", content.getBaseContentId());
		st.delete();
	}
	
	/**
	 * Latest normalizationDate among the itinerary's track points, or 0 when there are none or
	 * content is null.
	 */
	public long getLastNormalizationDate(BaseContent content) throws Exception {
		long returnValue = 0;
		if (content != null) {
			QueryBuilder<BaseContentItineraryTrackPoint, Integer> queryBuilder = getHelper()
					.getBaseContentItineraryTrackPointDao().queryBuilder();
			queryBuilder.where().eq("itinerary_id", content.getId());
			queryBuilder.orderBy("normalizationDate", false).limit(1L);
			BaseContentItineraryTrackPoint lastTrackPoint = queryBuilder.queryForFirst();
			if (lastTrackPoint != null) {
				returnValue = lastTrackPoint.getNormalizationDate();
			}
		}
		return returnValue;
	}
	
	/**
	 * Empties the content, theme, relationship, media, wishlist and profile tables one after
	 * another, outside a transaction.
	 */
	public void clearDatabase() throws Exception {
		ConnectionSource connectionSource = getHelper().getConnectionSource();
		TableUtils.clearTable(connectionSource, Theme.class);
		TableUtils.clearTable(connectionSource, ThemeRelationship.class);
		TableUtils.clearTable(connectionSource, BaseContent.class);
		TableUtils.clearTable(connectionSource, BaseContentItineraryRelationship.class);
		TableUtils.clearTable(connectionSource, BaseContentItineraryTrackPoint.class);
		TableUtils.clearTable(connectionSource, BaseContentHighlightRelationship.class);
		TableUtils.clearTable(connectionSource, BaseContentThemeRelationship.class);
		TableUtils.clearTable(connectionSource, BaseContentCategory.class);
		TableUtils.clearTable(connectionSource, BaseContentSubCategory.class);
		TableUtils.clearTable(connectionSource, BaseContentAmbient.class);
		TableUtils.clearTable(connectionSource, BaseContentMedia.class);
		TableUtils.clearTable(connectionSource, BaseContentWishlistRelationship.class);
		TableUtils.clearTable(connectionSource, SharedMedia.class);
		TableUtils.clearTable(connectionSource, SocialProfile.class);
		TableUtils.clearTable(connectionSource, Wishlist.class);
		TableUtils.clearTable(connectionSource, BaseContentLink.class);
	}

	/**
	 * Maps rows of queries selecting bc.* followed by the wishlist id: the last column is cut off,
	 * the rest goes through the DAO's own raw mapper, and the cut value becomes myfvgWhishlistId,
	 * null when the content is in no wishlist. Every query using it must keep the wishlist id as
	 * its final selected column.
	 */
	RawRowMapper<BaseContent> mapperWithWishlist = new RawRowMapper<BaseContent>() {
		@Override
		public BaseContent mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
			// the last column is the wishlist relationship id (myfvgWhishlistId), not a BaseContent field
			String[] columnNamesNew = Arrays.copyOf(columnNames, columnNames.length-1); 
			String[] resultColumnsNew = Arrays.copyOf(resultColumns, resultColumns.length-1);
	        BaseContent bc = getHelper().getBaseContentDao().getRawRowMapper().mapRow(columnNamesNew, resultColumnsNew);
	        
	        bc.setMyfvgWhishlistId(resultColumns[resultColumns.length-1]);
	        
			return bc;
		}
	};
	
}
