/*
 * Empty class that declares no fields, constructors or methods.
 */
package dk.velberel.commonmodules.logincomponent.models.login;

public class LoginMainModel {

}
