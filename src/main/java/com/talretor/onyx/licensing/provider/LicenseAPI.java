package com.talretor.onyx.licensing.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class LicenseAPI
{
	/**
	 * Use this class to describe the API of a Content Provider that requests a
	 * new license.
	 */
	public static final class License implements BaseColumns
	{
		// This class cannot be instantiated
		private License()
		{
		}

		/**
		 * License name
		 */
		public static final String LICENSE = "license";

		/**
		 * Content license name
		 */
		public static final String CONTENT_LICENSE = "content_license";

		/**
		 * Path for querying license details
		 */
		public static final String QUERY_LICENSE_DETAILS = "query_license_details";

		/**
		 * Path for querying license status
		 */
		public static final String QUERY_LICENSE_STATUS = "query_license_status";

		/**
		 * Path for updating license details
		 */
		public static final String UPDATE_LICENSE_DETAILS = "update_license_details";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_LICENSE_DETAILS_URI = Uri
		        .parse("content://com.talretor.onyx.licensing.provider.LicenseAPI/query_license_details");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_REQUEST_LICENCE_STATUS_URI = Uri
		        .parse("content://com.talretor.onyx.licensing.provider.LicenseAPI/query_license_status");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_UPDATE_LICENSE_URI = Uri
		        .parse("content://com.talretor.onyx.licensing.provider.LicenseAPI/update_license_details");
		
		/**
		 * URI name
		 */
		public static final String URI_NAME = "uri_name";

		/**
		 * License key name
		 */
		public static final String LICENSE_KEY_NAME = "license_key_name";

		/**
		 * License status name
		 */
		public static final String LICENSE_STATUS_NAME = "license_status_name";

		/**
		 * Usage count
		 */
		public static final String USAGE_COUNT_NAME = "usage_count_name";

		/**
		 * Usage threshold
		 */
		public static final String USAGE_THRESHOLD_NAME = "usage_threshold_name";

		/**
		 * Unique device ID name
		 */
		public static final String DEVICE_LICENSE_KEY = "device_license_key";

		/**
		 * The MIME type of a license directory.
		 */
		public static final String CONTENT_LICENSE_DIR_TYPE = "vnd.android.cursor.dir/vnd.dft.onyx.licensing.license";

		/**
		 * The MIME type of a single license.
		 */
		public static final String CONTENT_SINGLE_LICENSE_TYPE = "vnd.android.cursor.item/vnd.dft.onyx.licensing.license";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "modified DESC";
	}

    public static final int ID_COLUMN = 0;
    public static final int LICENSE_KEY_COLUMN = 1;
    public static final int LICENSE_STATUS_COLUMN = 2;
    public static final int USAGE_COUNT_COLUMN = 3;
    public static final int USAGE_THRESHOLD_COLUMN = 4;
    public static final String AUTHORITY = "com.talretor.onyx.licensing.provider.LicenseAPI";
    }
