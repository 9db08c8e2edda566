/*
 * Empty base class that Login accepts, which lets subclasses such as LoginData be passed.
 */
package com.braredex.notifisystem.AllComm.AllModel.BeforeLogin;

public class ILoginData {

}
