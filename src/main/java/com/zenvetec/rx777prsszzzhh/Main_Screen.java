package com.zenvetec.rx777prsszzzhh;

import androidx.appcompat.app.AppCompatActivity;

/** The app's main screen, which a successful bid returns to. Its own content is not part of this code. */
public class Main_Screen extends AppCompatActivity {
}
