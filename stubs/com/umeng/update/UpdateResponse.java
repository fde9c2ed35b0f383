/* Stand-in for Umeng update's reply type: carries nothing, as the stand-in never finds an update. */
package com.umeng.update;

public class UpdateResponse {
}
