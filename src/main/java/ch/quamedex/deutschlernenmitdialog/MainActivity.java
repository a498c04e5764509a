/*
 * Wires the three level buttons so that a tap starts the story list, with the level's name in the
 * LEVEL extra.
 */
package ch.quamedex.deutschlernenmitdialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen: one button for each level opens that level's story list.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        level(R.id.btnEinfach, "einfach");
        level(R.id.btnMittel, "mittel");
        level(R.id.btnSchwer, "schwer");
    }

    /**
     * The click listener captures the level, so each button always sends the text it was wired
     * with: einfach, mittel or schwer.
     */
    private void level(int buttonId, final String level) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, GeschichtenListActiviry.class);
                intent.putExtra(GeschichtenListActiviry.LEVEL, level);
                startActivity(intent);
            }
        });
    }
}
