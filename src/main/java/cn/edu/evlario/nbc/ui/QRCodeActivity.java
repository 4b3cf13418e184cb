/*
 * Activity whose only added behaviour is setting its action bar title to the QR-code label.
 */
package cn.edu.evlario.nbc.ui;

public class QRCodeActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        //设置标题
        actionBar.setTitle("二维码");
    }
}
