package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' Places: only the Geo Data API token that a GoogleApiClient is built
 * with. No place lookup is made through it.
 */
public final class Places {

    public static final Api GEO_DATA_API = new Api();

    private Places() {
    }
}
