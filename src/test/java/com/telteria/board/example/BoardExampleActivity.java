/*
 * Shows a TelteriaBoard as the whole screen, configures it once in onCreate, and forwards pause,
 * resume and destroy to it so that it follows the Activity's lifecycle.
 */
package com.telteria.board.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.telteria.board.BoardToolOption;
import com.telteria.board.TelteriaBoard;
import com.telteria.board.TelteriaBoardObject;
import com.telteria.board.ToolType;

/** An app's Activity that puts a board on screen, picks a tool, draws and listens. */
public class BoardExampleActivity extends Activity {
    public TelteriaBoard board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        board = new TelteriaBoard(this);
        setContentView(board);
        // Setup runs only after the board is created and attached as the content view.
        board.setup("example-app", "boards/example", "user-1");
        board.setTool(ToolType.RECT, new BoardToolOption(0xffff0000, 40, 0));
        TelteriaBoardObject.creatCircle(board).setColor(0xff00aa00);
        // Each added object is logged under the BoardExample tag with its type, id and the style
        // value the listener receives.
        board.addObjectAddListener((object, style) ->
                Log.i("BoardExample", "added " + object.getType() + " " + object.getObjectId() + " " + style));
    }

    @Override
    protected void onPause() {
        // The board pauses before the Activity does and resumes after it, so its active period
        // sits inside the Activity's.
        board.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        board.onResume();
    }

    @Override
    protected void onDestroy() {
        // The board is destroyed before super.onDestroy runs.
        board.destroy();
        super.onDestroy();
    }
}
