// Stand-in for the device's media store as an app that targets SDK 28 sees it: that store takes the _data column
// on insert, while Robolectric's FakeMediaProvider refuses it as SDK 30+ does. A Robolectric shadow of
// ContentResolver, registered with shadows= in robolectric.properties: an insert into a media-store uri whose
// values carry _data is recorded as Robolectric records an insert (getInsertStatements) and answered with a new
// row's uri, without going to the fake provider; every other call goes on to Robolectric's own code unchanged.
package com.bratadex.barfi.shadows;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ContentResolver.class)
public class ShadowMediaStoreContentResolver extends ShadowContentResolver {
	
	@Implementation
	@Override
	protected Uri insert(Uri uri, ContentValues values) {
		if (!MediaStore.AUTHORITY.equals(uri.getAuthority()) || values == null
				|| !values.containsKey(MediaStore.MediaColumns.DATA)) {
			return super.insert(uri, values);
		}
		InsertStatement statement = ReflectionHelpers.callConstructor(InsertStatement.class,
				ClassParameter.from(Uri.class, uri),
				ClassParameter.from(ContentProvider.class, null),
				ClassParameter.from(ContentValues.class, new ContentValues(values)));
		getStatements().add(statement);
		getInsertStatements().add(statement);
		int id = ReflectionHelpers.<Integer>getField(this, "nextDatabaseIdForInserts") + 1;
		setNextDatabaseIdForInserts(id);
		return ContentUris.withAppendedId(uri, id);
	}
}
