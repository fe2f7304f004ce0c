// Stand-in for the Firebase entry point (stubs/, see README): the receiver of the analytics extension.
package com.google.firebase.ktx

object Firebase
