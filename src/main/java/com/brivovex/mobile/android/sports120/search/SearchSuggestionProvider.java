/*
 * Read-only content provider that feeds search suggestions to the platform search UI. query takes
 * the typed text from the last path segment of a suggestion URI and returns a cursor with one row
 * for each cached search term whose display name matches it. Insert, update and delete all throw.
 */
package com.brivovex.mobile.android.sports120.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.model.Keyword;
import com.brivovex.mobile.android.sports120.schedule.ScheduleWorkerLoadSearchTerms;

import java.util.List;

public class SearchSuggestionProvider extends ContentProvider {

	private static final String logTag = SearchSuggestionProvider.class.getSimpleName();

	public static final String authority =
			"com.brivovex.mobile.android.sports120.search_suggestion_provider";
	public static final Uri searchUri = Uri.parse("content://" + authority + "/search");

	/**
	 * The column order here fixes the order of the values in each row added by query.
	 */
	private static final String[] suggestionProjection = {
			BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA,
			SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
	};

	private static final int suggestQueryCode = 1;

	private static final UriMatcher uriMatcher;

	static {
		// The bare suggestion path and the path with a trailing query segment both map to the same
		// code.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, suggestQueryCode);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", suggestQueryCode);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case suggestQueryCode:
				return SearchManager.SUGGEST_MIME_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		// Nothing needs to be set up here, because the terms are fetched from the schedule worker
		// on each query.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		LogHelper.debug(logTag,"query = "+uri);

		switch (uriMatcher.match(uri)) {
			case suggestQueryCode:{

				LogHelper.debug(logTag, "Search suggestions requested.");

				// The query is lower-cased so that matching ignores case; display names are
				// lower-cased the same way below.
				String searchQuery = uri.getLastPathSegment().toLowerCase();
				List<Keyword> terms =
						ScheduleWorkerLoadSearchTerms.getSearchTerms();

				// Row ids start at 1 and count only the matched terms.
				int id = 1;
				// The cursor grows past its initial capacity of 1 as rows are added.
				MatrixCursor cursor = new MatrixCursor(suggestionProjection, 1);
				for(Keyword term : terms) {
					// A term matches when its name starts with the query, or, for queries of two
					// or more characters, when a later word starts with it. For example, "ro"
					// matches "Red Rovers" through " ro", while "r" matches only names that begin
					// with "r".
					if (
							term.getDisplayName().toLowerCase().startsWith(searchQuery)
							|| (
								searchQuery.length() >=2
								&& term.getDisplayName().toLowerCase().contains(" " + searchQuery)
							)
						){
						// Keyword and type are packed into the intent data id, separated by "$$%"
						cursor.addRow(new String[] {
								id++ + "",
								term.getDisplayName(),
								term.getKeyword() + "$$%" + term.getType(),
								"search",
								term.getDisplayName()
						});
					}
				}
				return cursor;
			}

			default:
				throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
