// Stand-in for the PickImage library's PickSetup (not served by any registry here): the picker's settings.
// The app uses the defaults only.
package com.vansuita.pickimage.bundle;

public class PickSetup {
}
