package com.nordelin.app.models.response;

import java.io.Serializable;

/**
 * Answer of the outside cities service. No caller reads its content.
 */
public class CitiesResponse implements Serializable {

}
