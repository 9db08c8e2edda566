/*
 * Class with no members beyond its implicit no-argument constructor.
 */
package com.braredex.notifisystem.AllComm.AllTools.Device;

public class Sip {
}
