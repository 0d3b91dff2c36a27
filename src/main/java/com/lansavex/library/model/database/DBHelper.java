/*
 * Opens the app's SQLite database through ORMLite and hands out one data-access object per stored
 * entity. A fresh install creates every table in onCreate. An existing file is migrated in
 * onUpgrade by collecting ALTER TABLE statements from the stored version up to DATABASE_VERSION,
 * while files older than version 3 are refused with a toast, a notification and an exception. Each
 * DAO getter creates its object on first call and keeps it in a field, so later calls return the
 * same instance; a failed lookup is printed and leaves the field null, so the next call tries
 * again.
 */
package com.lansavex.library.model.database;

import android.app.NotificationManager;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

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
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Schema version handed to the open helper. Raising it makes onUpgrade run, so each bump needs
	 * a new case there with its ALTER statements, and onCreate must still build the same final
	 * schema for new installs.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * Base id for the upgrade-error notification, which is posted as 22 * 100 = 2200.
	 */
	private static final int NOTIFICATION_ID = 22;
	/**
	 * Used only to build the toast and notification in publishNotificationConnectionError.
	 */
	private final Context mContext;

	/**
	 * Filled lazily by the matching getter and null until the first successful getDao call. Theme
	 * rows are keyed by Long, every other entity here by Integer.
	 */
	private Dao<Theme, Long> themeDao = null;
	private Dao<ThemeRelationship, Integer> themeRelationshipDao = null;

	private Dao<BaseContent, Integer> baseContentDao = null;

	private Dao<BaseContentItineraryRelationship, Integer> baseContentItineraryRelationshipDao = null;
	private Dao<BaseContentItineraryTrackPoint, Integer> baseContentItineraryTrackPointDao = null;

	private Dao<BaseContentHighlightRelationship, Integer> baseContentHighlightRelationshipDao = null;

	private Dao<BaseContentThemeRelationship, Integer> baseContentThemeRelationshipDao = null;

	private Dao<BaseContentCategory, Integer> baseContentCategoryDao = null;
	private Dao<BaseContentSubCategory, Integer> baseContentSubCategoryDao = null;

	private Dao<BaseContentAmbient, Integer> baseContentAmbientDao = null;

	private Dao<BaseContentMedia, Integer> baseContentMediaDao = null;
	private Dao<BaseContentLink, Integer> baseContentLinkDao = null;

	private Dao<BaseContentWishlistRelationship, Integer> baseContentWishlistRelationshipDao = null;

	private Dao<Wishlist, Integer> wishlistDao = null;

	private Dao<SharedMedia, Integer> sharedMediaDao = null;

	private Dao<SocialProfile, Integer> socialProfileDao =  null;

	public DBHelper(Context context, String dbName) {
		// Passes no cursor factory. The version given here is compared with the stored one to
		// decide whether onCreate or onUpgrade runs.
		super(context, dbName, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Runs for a database with no schema yet. Every entity with a DAO getter below gets its
		// table here, so a new entity needs a createTable line here and a matching statement in
		// onUpgrade for existing files.
		try {
			TableUtils.createTable(connectionSource, Theme.class);
			TableUtils.createTable(connectionSource, ThemeRelationship.class);

			TableUtils.createTable(connectionSource, BaseContent.class);

			TableUtils.createTable(connectionSource, BaseContentItineraryRelationship.class);
			TableUtils.createTable(connectionSource, BaseContentItineraryTrackPoint.class);

			TableUtils.createTable(connectionSource, BaseContentHighlightRelationship.class);

			TableUtils.createTable(connectionSource, BaseContentThemeRelationship.class);

			TableUtils.createTable(connectionSource, BaseContentCategory.class);
			TableUtils.createTable(connectionSource, BaseContentSubCategory.class);

			TableUtils.createTable(connectionSource, BaseContentAmbient.class);

			TableUtils.createTable(connectionSource, BaseContentMedia.class);

			TableUtils.createTable(connectionSource, BaseContentWishlistRelationship.class);

			TableUtils.createTable(connectionSource, SharedMedia.class);

			TableUtils.createTable(connectionSource, SocialProfile.class);

			TableUtils.createTable(connectionSource, Wishlist.class);
			TableUtils.createTable(connectionSource, BaseContentLink.class);
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			// A checked java.sql.SQLException from TableUtils is only printed and not rethrown,
			// unlike Android's SQLException above.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		// Files older than version 3 have no migration path. The user is asked to uninstall the
		// earlier test build, and the throw makes the database open fail.
		if (oldVersion < 3) {
			publishNotificationConnectionError();
			throw new IllegalStateException("onUpgrade() di database di TEST");
		}

		try {
			// Statements are collected first and then run in the order they were added.
			List<String> allSql = new ArrayList<String>();
			// cases fall through so that every later migration is applied too
			switch (oldVersion) {
			// Example: a file at version 4 enters at case 4 and gets two statements,
			// previewImageUrl then promotur. From version 3 all four run, and from version 5 only
			// promotur runs.
			case 0:
			case 1:
			case 2:
			case 3:
				allSql.add("ALTER TABLE THEME ADD COLUMN `TYPE` VARCHAR");
				allSql.add("ALTER TABLE THEME ADD COLUMN `ALLOWCHANGETYPE` SMALLINT");

			case 4:
				allSql.add("ALTER TABLE base_content_media ADD COLUMN `previewImageUrl` VARCHAR");
			case 5:
				// SQLite allows adding a NOT NULL column only with a non-null default, so existing
				// rows get promotur 0.
				allSql.add("ALTER TABLE base_content ADD COLUMN `promotur` INTEGER NOT NULL DEFAULT 0");

			}

			for (String sql : allSql) {
				db.execSQL(sql);
			}

		} catch (SQLException e) {
			// A failing statement is logged and rethrown unchecked, which stops the remaining
			// statements.
			Log.e(DBHelper.class.getName(), "exception during onUpgrade", e);
			throw new RuntimeException(e);

		}

	}

	/**
	 * Shows a long toast and posts a warning notification with the same text. The notification
	 * stays until dismissed, since auto-cancel is off and setProgress(0, 0, false) hides the
	 * progress bar.
	 */
	private void publishNotificationConnectionError() {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotifyManager = (NotificationManager) mContext.getSystemService(ns);

		// Any exception from the toast or the notification is swallowed, so onUpgrade still
		// reaches its own throw.
		try {
			String msgText = "Disinstallare la precedente versione di test dell'app FVGLive per eliminare il database.";

			Toast.makeText(mContext, msgText, Toast.LENGTH_LONG).show();

			if (mBuilder != null) {
				mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning).setContentTitle("FVGLive").setContentText(msgText).setAutoCancel(false).setProgress(0, 0, false);
			}
			if (mNotifyManager != null) {
				// Posted under id 2200, so a repeat replaces the earlier notification instead of
				// adding another.
				mNotifyManager.notify(NOTIFICATION_ID * 100, mBuilder.build());
			}
		} catch (Exception e) {
			// skip
		}

	}

	// DAO

	public Dao<Theme, Long> getThemeDao() {
		// Lazy pattern repeated by every getter below: the DAO is created on the first call and
		// cached in the field. On failure the error is printed and null is returned, so a later
		// call retries.
		if (null == themeDao) {
			try {
				themeDao = getDao(Theme.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return themeDao;
	}

	public Dao<ThemeRelationship, Integer> getThemeRelationshipDao() {
		if (null == themeRelationshipDao) {
			try {
				themeRelationshipDao = getDao(ThemeRelationship.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return themeRelationshipDao;
	}

	public Dao<BaseContent, Integer> getBaseContentDao() {
		if (null == baseContentDao) {
			try {
				baseContentDao = getDao(BaseContent.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentDao;
	}

	public Dao<BaseContentItineraryTrackPoint, Integer> getBaseContentItineraryTrackPointDao() {
		if (null == baseContentItineraryTrackPointDao) {
			try {
				baseContentItineraryTrackPointDao = getDao(BaseContentItineraryTrackPoint.class);
				// ORMLite's object cache is on for track points, and below for categories and
				// shared media. Objects read by id are kept and returned as the same instance, so
				// a change made by one caller is seen by every other holder.
				baseContentItineraryTrackPointDao.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentItineraryTrackPointDao;
	}

	public Dao<BaseContentItineraryRelationship, Integer> getBaseContentItineraryRelationshipDao() {
		if (null == baseContentItineraryRelationshipDao) {
			try {
				baseContentItineraryRelationshipDao = getDao(BaseContentItineraryRelationship.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentItineraryRelationshipDao;
	}

	public Dao<BaseContentHighlightRelationship, Integer> getBaseContentHighlightRelationshipDao() {
		if (null == baseContentHighlightRelationshipDao) {
			try {
				baseContentHighlightRelationshipDao = getDao(BaseContentHighlightRelationship.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentHighlightRelationshipDao;
	}

	public Dao<BaseContentThemeRelationship, Integer> getBaseContentThemeRelationshipDao() {
		if (null == baseContentThemeRelationshipDao) {
			try {
				baseContentThemeRelationshipDao = getDao(BaseContentThemeRelationship.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentThemeRelationshipDao;
	}

	public Dao<BaseContentCategory, Integer> getBaseContentCategoryDao() {
		if (null == baseContentCategoryDao) {
			try {
				baseContentCategoryDao = getDao(BaseContentCategory.class);
				// Category objects are cached by id, like track points.
				baseContentCategoryDao.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentCategoryDao;
	}

	public Dao<BaseContentSubCategory, Integer> getBaseContentSubCategoryDao() {
		if (null == baseContentSubCategoryDao) {
			try {
				baseContentSubCategoryDao = getDao(BaseContentSubCategory.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentSubCategoryDao;
	}

	public Dao<BaseContentAmbient, Integer> getBaseContentAmbientDao() {
		if (null == baseContentAmbientDao) {
			try {
				baseContentAmbientDao = getDao(BaseContentAmbient.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentAmbientDao;
	}

	public Dao<SharedMedia, Integer> getSharedMediaDao() {
		if (null == sharedMediaDao) {
			try {
				sharedMediaDao = getDao(SharedMedia.class);
				// Shared media objects are cached by id too.
				sharedMediaDao.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return sharedMediaDao;
	}

	public Dao<BaseContentMedia, Integer> getBaseContentMediaDao() {
		if (null == baseContentMediaDao) {
			try {
				baseContentMediaDao = getDao(BaseContentMedia.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentMediaDao;
	}

	public Dao<BaseContentLink, Integer> getBaseContentLinkDao() {
		if (null == baseContentLinkDao) {
			try {
				baseContentLinkDao = getDao(BaseContentLink.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentLinkDao;
	}

	public Dao<Wishlist, Integer> getWishlistDao() {
		if (null == wishlistDao) {
			try {
				wishlistDao = getDao(Wishlist.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return wishlistDao;
	}

	public Dao<BaseContentWishlistRelationship, Integer> getBaseContentWishlistRelationshipDao() {
		if (null == baseContentWishlistRelationshipDao) {
			try {
				baseContentWishlistRelationshipDao = getDao(BaseContentWishlistRelationship.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return baseContentWishlistRelationshipDao;
	}

	public Dao<SocialProfile, Integer>  getSocialProfileDao() {
		if (null == socialProfileDao) {
			try {
				socialProfileDao = getDao(SocialProfile.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return socialProfileDao;
	}

}
