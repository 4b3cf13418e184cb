/*
 * Staff search identical to StaffSearchModule, since it declares no members of its own.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.modules;

public class SinglePickStaffSearchModule extends StaffSearchModule {
}
