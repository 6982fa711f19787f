/*
 * Lets navigation helpers reach a NavController through any holder.
 */
package android.support.core.functional

import androidx.navigation.NavController

interface Navigable {
    val navController: NavController
}
