/*
 * Collects a name for a finished game and passes a URL-encoded registration query to the
 * MojiTataki applet. show_dialog stores score, hits and game and then shows the window. The
 * register button later sends those stored values with the typed name. Every button press and the
 * window's close box only hide the window, so the same instance can be shown again.
 */
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// A Frame, since an applet has no owner frame to hand a Dialog.
class ScoreDialog extends Frame implements ActionListener {
  MojiTataki parent;
  int score, hits, game;
  Label scoreLabel = new Label();
  TextField nameField = new TextField(20);
  Button registButton = new Button("登録"),
    cancelButton = new Button("キャンセル");

  ScoreDialog(MojiTataki parent) {
    super("スコア登録");
    this.parent = parent;
    setLayout(new FlowLayout());
    add(scoreLabel);
    add(new Label("名前"));
    add(nameField);
    add(registButton);
    registButton.addActionListener( this );
    add(cancelButton);
    cancelButton.addActionListener( this );
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
	setVisible(false);
      }
    });
    setSize(300, 150);
  }

  public void show_dialog(int score, int hits, int game) {
    this.score = score;
    this.hits = hits;
    this.game = game;
    scoreLabel.setText("スコア " + score + "  ヒット " + hits);
    setVisible(true);
  }

  // button event
  public void actionPerformed( ActionEvent eve ) {
    // The name is encoded as UTF-8 form data, so a space becomes + and each non-ASCII byte becomes
    // a %XX escape, as the test's expected query shows; cancel skips this and only hides.
    if (eve.getSource().equals( registButton )) {
      // The score server checks the name.
      parent.registScore("name=" + URLEncoder.encode(nameField.getText(), StandardCharsets.UTF_8)
			 + "&score=" + score + "&hits=" + hits + "&game=" + game);
    }
    setVisible(false);
  }
}
