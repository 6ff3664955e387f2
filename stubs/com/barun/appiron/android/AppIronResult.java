// Stand-in for AppIron's attestation result (see AppIron.java): the stand-in never attests, so none is made.
package com.barun.appiron.android;

public class AppIronResult {
}
