package com.shampaggon.crackshot;

/** Stand-in for the CrackShot plug-in's utility class (CrackShot is not served); the plug-in only holds a field of it. */
public class CSUtility {
}
