/*
 * Drives the MojiTataki applet end to end inside an AppletViewer frame and reads its fields
 * directly. Each test hosts a fresh applet, and close then restores System.out and closes the
 * frame. Anything the viewer prints, such as a showDocument line, lands in the buffer that printed
 * reads. Button and key handlers are called on the test thread, so tests either poll with await
 * while the game's own thread advances, or halt that thread and step the game by hand.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Hosts the game through the stand-in applet host, under a display (xvfb-run).
class MojiTatakiTest {
  PrintStream stdout = System.out;
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  AppletViewer viewer;
  MojiTataki game;

  void host(String... params) throws Exception {
    // Output is redirected before open so every line the viewer prints for the applet is captured;
    // the true flag flushes on each println.
    System.setOut(new PrintStream(out, true, "UTF-8"));
    String[] args = new String[params.length + 1];
    args[0] = "MojiTataki";
    System.arraycopy(params, 0, args, 1, params.length);
    viewer = AppletViewer.open(args);
    game = (MojiTataki) viewer.applet;
  }

  @AfterEach
  void close() {
    System.setOut(stdout);
    // The closing event makes the viewer stop and destroy the applet and dispose the frame, which
    // the last test shows also ends the game thread.
    viewer.frame.dispatchEvent(new WindowEvent(viewer.frame, WindowEvent.WINDOW_CLOSING));
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls every 10 ms and fails the test once 15 seconds pass without the condition holding.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      Thread.sleep(10);
    }
  }

  void press(Button button) {
    // The handler is called directly with the button as source rather than through the AWT queue,
    // so it runs on the test thread.
    game.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
  }

  void type(char c) {
    game.keyReleased(new KeyEvent(game, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, c));
  }

  void startPlay() throws Exception {
    host();
    press(game.startButton);
    await(() -> game.state == 3);
  }

  // Ends play at once with the given score and hits, and waits for the result screen.
  void gameOver(int score, int hits) throws Exception {
    startPlay();
    game.score = score;
    game.hits = hits;
    await(() -> {
      // While play lasts, time is forced to 1 on each poll so the game thread ends the round
      // itself; state 10 is the result screen.
      if (game.state == 3) game.time = 1;
      return game.state == 10;
    });
  }

  // Stops the animation thread the way the host does, so the test steps the game alone.
  void halt() throws InterruptedException {
    // The thread is read before stop so join waits on the one that was running; after that, no
    // frame changes state under the test's direct calls.
    Thread thread = game.thread;
    game.stop();
    thread.join();
  }

  String printed() throws Exception {
    return out.toString("UTF-8");
  }

  @Test
  void titleScreenAnimatesWithTheCodeBaseImages() throws Exception {
    host();
    assertEquals(185, game.title_img.getWidth(null));
    assertTrue(game.startButton.isVisible() && game.chk.isVisible());
    int y = game.balloons[0].y;
    await(() -> game.balloons[0].y != y);
    assertEquals(0, game.state);
  }

  @Test
  void pageParametersColourTheApplet() throws Exception {
    host("label=MojiTataki", "background=FFFFFF", "foreground=0000FF");
    // The hex values FFFFFF and 0000FF are expected to give Color.white and Color.blue.
    assertEquals(Color.white, game.getBackground());
    assertEquals(Color.blue, game.getForeground());
    assertEquals("MojiTataki", game.label1.getText());
    assertEquals("background", game.getParameterInfo()[1][0]);
  }

  @Test
  void oneMissingParameterFallsBackToGrayAndBlack() throws Exception {
    host("label=MojiTataki", "background=FFFFFF");
    // With foreground missing, the given background is not used either: gray 192,192,192 and black
    // are expected.
    assertEquals(new Color(192, 192, 192), game.getBackground());
    assertEquals(Color.black, game.getForeground());
  }

  @Test
  void releasingAtTheBottomOfTheTitleOpensTheHomepage() throws Exception {
    host();
    game.mouseMoved(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, 100, 200, 0, false));
    game.mouseReleased(new MouseEvent(game, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 200, 1, false));
    assertEquals("", printed());
    // A release at (100, 200) prints nothing, while one at (140, 370), near the bottom of the
    // 380-pixel-high applet, opens the homepage in a new window.
    game.mouseMoved(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, 140, 370, 0, false));
    game.mouseReleased(new MouseEvent(game, MouseEvent.MOUSE_RELEASED, 0, 0, 140, 370, 1, false));
    assertEquals("showDocument http://www.homepage.example/ _blank", printed().trim());
  }

  @Test
  void startWithSoundLoadsTheClipsAndLeadsThroughReadyToPlay() throws Exception {
    host();
    game.chk.setState(true);
    press(game.startButton);
    assertFalse(game.startButton.isVisible() || game.chk.isVisible());
    assertTrue(game.soundflag);
    assertNotNull(game.bound_audio);
    await(() -> game.state == 2);
    await(() -> game.state == 3);
    assertEquals(0, game.score);
  }

  @Test
  void typingTheLetterOfARisingBalloonScoresItsLifeLeft() throws Exception {
    startPlay();
    int[] life = new int[1];
    await(() -> {
      for (Pots pot : game.pots) {
        // Each pot is locked while it is read, so point and answer come from the same frame of the
        // running thread.
        synchronized (pot) {
          if (pot.point > 0 && pot.answer != ' ') {
            life[0] = pot.point;
            // The answer is upper case, so its lower-case letter is typed; the score gained must
            // equal the point the balloon had left.
            type(Character.toLowerCase(pot.answer));
            return true;
          }
        }
      }
      return false;
    });
    assertEquals(life[0], game.score);
    assertEquals(1, game.hits);
    // time counts down from time_limit, and this wait shows play goes on after a hit.
    await(() -> game.time < game.time_limit - 10);
  }

  @Test
  void keysFollowTheScoringRules() throws Exception {
    startPlay();
    halt();
    for (Pots pot : game.pots) {
      pot.set_start();
    }
    // A wrong key at score 0 leaves the score at 0 and sets badtime to 10; at score 12 the same
    // key takes 5, leaving 7.
    type('1');
    assertEquals(0, game.score);
    assertEquals(10, game.badtime);
    game.score = 12;
    type('1');
    assertEquals(7, game.score);

    game.pots[0].answer = ' ';
    game.pots[0].point = 12;
    game.pots[2].answer = 'A';
    game.pots[2].point = 7;
    // From 7, the space is expected to add pot 0's 12 and pot 2's 7, giving 26, yet count one hit
    // and empty pot 2.
    type(' ');
    assertEquals(7 + 12 + 7, game.score);
    assertEquals(1, game.hits);
    assertEquals(0, game.pots[2].point);

    game.set_start();
    game.pots[2].answer = 'A';
    game.pots[2].point = 7;
    type('a');
    assertEquals(0, game.score);
    assertEquals(7, game.pots[2].point);
  }

  @Test
  void aBalloonRisesEightFramesThenSinksAndIsLostUnscored() throws Exception {
    host();
    halt();
    Pots pot = game.pots[0];
    pot.set_start();
    pot.set_quiz();
    int start = pot.y;
    // Eight steps lift the balloon 10 pixels each; the ninth lowers it 10, and within 20 more
    // steps its point runs out.
    for (int i = 0; i < 8; i++) {
      pot.time_go();
    }
    assertEquals(start - 80, pot.y);
    pot.time_go();
    assertEquals(start - 70, pot.y);
    for (int i = 0; i < 20 && pot.point > 0; i++) {
      pot.time_go();
    }
    assertEquals(0, pot.point);
    assertEquals(0, pot.ok_loop);
    assertEquals(0, pot.is_answer(pot.answer));
  }

  @Test
  void gameOverShowsTheResultAndOkReturnsToTheTitle() throws Exception {
    gameOver(150, 4);
    assertEquals("かばこが出たらスペースだよぉ！", game.msg);
    assertTrue(game.okButton.isVisible() && game.cancelButton.isVisible() && game.continueButton.isVisible());
    press(game.continueButton);
    assertEquals(0, game.state);
    assertEquals(0, game.score);
    assertTrue(game.startButton.isVisible());
    assertFalse(game.okButton.isVisible() || game.continueButton.isVisible());
  }

  @Test
  void registrationIsOfferedFromOneHundredPoints() throws Exception {
    host();
    halt();
    // At 99 only continue is offered; at 1000 OK appears, and cancelling returns to the title
    // without creating a dialog.
    game.score = 99;
    game.game_over();
    assertEquals("もっとがんばってね。", game.msg);
    assertFalse(game.okButton.isVisible());
    assertTrue(game.continueButton.isVisible());
    game.set_start();
    game.score = 1000;
    game.game_over();
    assertEquals("すんごい！はやわざ！", game.msg);
    assertTrue(game.okButton.isVisible());
    press(game.cancelButton);
    assertEquals(0, game.state);
    assertNull(game.score_dialog);
  }

  @Test
  void registeringOpensRegistCgiWithTheScore() throws Exception {
    gameOver(150, 4);
    press(game.okButton);
    assertEquals(0, game.state);
    ScoreDialog dialog = game.score_dialog;
    assertTrue(dialog.isVisible());
    assertEquals("スコア 150  ヒット 4", dialog.scoreLabel.getText());
    dialog.nameField.setText("山田 太郎");
    dialog.actionPerformed(new ActionEvent(dialog.registButton, ActionEvent.ACTION_PERFORMED, ""));
    // The query goes to regist.cgi under the code base, in the frame named right, with game=1.
    assertEquals("showDocument " + viewer.codebase
                 + "regist.cgi?name=%E5%B1%B1%E7%94%B0+%E5%A4%AA%E9%83%8E&score=150&hits=4&game=1 right",
                 printed().trim());
    assertFalse(dialog.isVisible());

    dialog.show_dialog(120, 2, 1);
    dialog.actionPerformed(new ActionEvent(dialog.cancelButton, ActionEvent.ACTION_PERFORMED, ""));
    assertFalse(dialog.isVisible());
    // Cancelling a second show_dialog prints nothing more, so one line remains.
    assertEquals(1, printed().trim().split("\n").length);
  }

  @Test
  void stopAndStartPauseAndResumeTheThreadAndClosingEndsTheScoreDialog() throws Exception {
    host();
    Thread thread = game.thread;
    // A browser stops the applet on leaving the page and starts it again on return.
    game.stop();
    // After stop and start, the old thread ends and a new one keeps the balloons moving.
    game.start();
    thread.join(5000);
    assertFalse(thread.isAlive());
    int y = game.balloons[0].y;
    await(() -> game.balloons[0].y != y);
    thread = game.thread;
    // OK pressed on the title screen still opens a dialog; closing the frame must then end the
    // thread and dispose both windows.
    press(game.okButton);
    ScoreDialog dialog = game.score_dialog;
    assertTrue(dialog.isVisible());
    viewer.frame.dispatchEvent(new WindowEvent(viewer.frame, WindowEvent.WINDOW_CLOSING));
    thread.join(5000);
    assertFalse(thread.isAlive());
    assertFalse(dialog.isDisplayable());
    assertFalse(viewer.frame.isDisplayable());
  }
}
