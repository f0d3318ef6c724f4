/*
 * Named error status codes, all in the 400 range, visible only inside this package.
 */
package com.syrovel.enny.net;

interface APIError {
	int BAD_REQUEST = 400;
	int REQUEST_NOT_AUTHORIZED = 401;
	int DATA_NOT_FOUND = 404;
	int NOT_ENOUGH_PEN = 425;
	int SNS_EXCEPTION = 426;
	int ITEM_LOCKED = 427;
	int ITEM_GIVEN = 428;
}
