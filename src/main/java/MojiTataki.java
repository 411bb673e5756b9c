/*
 * Runs a typing game applet: init loads images, builds six pots and three title balloons, and
 * starts a thread whose run loop redraws an off-screen buffer every speed milliseconds according
 * to state. The buttons move state from the title (0) through an opening wipe (1), a blinking
 * ready screen (2) and play (3) to a closing animation (4) and an idle end screen (10), with 5
 * drawing an audio-loading screen. During play keyReleased scores keys against the pots, and both
 * threads lock each pot while touching it.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class MojiTataki extends Applet implements Runnable, ActionListener, MouseListener, KeyListener, MouseMotionListener{

//Global Variable
  String sign = "ver2.02(2007/10/05)";
  Random random = new Random();
  Image buf;
  Graphics main_g, buf_g;
  String msg;
  /**
   * Fixed drawing size used for the buffer, the layout and every position calculation; it is not
   * read from the applet itself.
   */
  Dimension applet_size = new Dimension(350,380);
  URL codebase;
  AudioClip 
    fail_audio = null,
    ok_audio = null,
    bound_audio = null,
    goal_audio = null;
  String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * One string per pot; each pot draws its answers from its own string, and a space there selects
   * the blank balloon image at index 26.
   */
  String [] quiz_str = { "QWERT ", "YUIOP", "ASDFG", "HJKLK", "ZXCVB", "NMNM " };
  Image pot_bg_img,pot_fg_img,balloon_img,title_img,onpu_img,over_img,ready_img;
  Image batu_img,go_img;
  Image [] num_img = new Image[10];
  /**
   * Slots 0 to 25 hold A to Z in the order of abc; slot 26 holds the image shown for a space
   * answer, matching the index Pots gives a space.
   */
  Image [] abc_img = new Image[27];
  Color skyblue = new Color(198,255,255);
  Pots [] pots = new Pots[6];
  Balloon [] balloons = new Balloon[3];
  int max_pots = 6;
  int max_balloons = 3;
  ScoreDialog score_dialog = null;
  Thread thread = null;
  boolean soundflag;
  boolean gameflag = false;
  int i, j;
  public int score;
  int xpos, ypos;
  int state = 0;
  int loop;
  int anime_loop = 0;
  int speed = 100;   //frame space (msec)
  /**
   * At 100 ms per frame the 600-frame limit gives a 60-second round, which draw_time shows as
   * 600*100/1000 = 60.
   */
  int time_limit = 600;
  int time;
  int hits;
  /**
   * Frames left to show the penalty mark after a wrong key; keyReleased sets it to 10 and each
   * play frame counts it down.
   */
  int badtime;
  int penalty = -5;

//applet methods


  public void init() {
    // initForm runs before usePageParams so the page parameters override its default panel colors.
    initForm();
    usePageParams();
    main_g = getGraphics();
    // Everything is drawn into buf; paint and the run loop only copy it to the screen.
    buf = createImage(applet_size.width, applet_size.height);
    buf_g  = buf.getGraphics();

    clear_img(buf_g);
    buf_g.setFont( msgFont );
    buf_g.drawString( "Now Loading....", 10, 50 );
    main_g.drawImage(buf, 0,0, this);

    codebase = getCodeBase();
    MediaTracker tracker = new MediaTracker(this);
    // Letter images are fetched by name from abc, so index i matches the letter's position in
    // Pots.abc.
    for(i=0;i<26;i++) {
      abc_img[i] = getImage(codebase, "image/char_"+abc.substring(i,i+1)+".gif");
      tracker.addImage(abc_img[i],i);
    }
    abc_img[26] = getImage(codebase, "image/kabako.gif");
    tracker.addImage(abc_img[26],26);

    for(i=0;i<10;i++) {
      num_img[i] = getImage(codebase, "image/"+String.valueOf(i)+".gif");
      tracker.addImage(num_img[i],i);
    }
      
    // background image
    pot_fg_img = getImage(codebase, "image/pot_fg.gif");
    pot_bg_img = getImage(codebase, "image/pot_bg.gif");
    balloon_img = getImage(codebase, "image/balloon.gif");
    title_img = getImage(codebase, "image/title_moji.gif");
    onpu_img = getImage(codebase, "image/onpu.gif");
    over_img = getImage(codebase, "image/game_over.gif");
    ready_img = getImage(codebase, "image/ready.gif");
    batu_img = getImage(codebase, "image/batu.gif");
    go_img = getImage(codebase, "image/go.gif");

    tracker.addImage(pot_fg_img,1);
    tracker.addImage(pot_bg_img,1);
    tracker.addImage(balloon_img,1);
    tracker.addImage(title_img,2);
    tracker.addImage(onpu_img,3);
    tracker.addImage(over_img,3);
    tracker.addImage(ready_img,3);
    tracker.addImage(batu_img,3);
    tracker.addImage(go_img,3);
  
    try {
      // Blocks init for up to 1,200,000 ms (20 minutes) until the tracked images finish loading,
      // so drawing normally starts with images ready.
      tracker.waitForAll(1200000);
    } catch (InterruptedException e) {
      // Not using the continuously loading behavior.
    }

    // make pots & balloons
    for(i=0;i<max_pots;i++) {
      // Two columns at x 77 and 195 (350/2 - 98 + 118 per column) and rows at y 60, 160 and 260;
      // the next lines push the middle row outward to x 27 and 245.
      pots[i] = new Pots(applet_size.width/2 - 78-20 + 118*(i%2),
			 60 + 100*(i/2), quiz_str[i], random.nextInt());
    }
    pots[2].x0 -= 50;
    pots[3].x0 += 50;
    // Pots keeps its graphics and parent in static fields, so one call on any pot sets them for
    // all six; it must precede the first time_go.
    pots[0].set_init(buf_g,this);

    for(i=0;i<max_balloons;i++) {
      // Spreads the balloons across and up the screen: for i = 0, 1, 2 this gives x 0, 116, 233, y
      // 380, 254, 128 and phases 0, 18, 36.
      balloons[i] = new Balloon(applet_size.width*i/max_balloons,
				applet_size.height - applet_size.height/max_balloons*i,
				i*18);
    }
    // Balloon's parent is static, so setting it on one balloon serves all three before run calls
    // time_go.
    balloons[0].set_init(this);

    // Resets pots and scores and shows the start controls before the thread begins drawing.
    set_start();

    thread = new Thread(this);
    thread.start();
  }

  //パラメータのパラメータ名
  private final String  labelParam      = "label";
  private final String  backgroundParam = "background";
  private final String  foregroundParam = "foreground";

  private void usePageParams() {
  
    //ページからのパラメータをStringで取得
    String label      = getParameter(labelParam);
    String background = getParameter(backgroundParam);
    String foreground = getParameter(foregroundParam);

    //取得したパラメータが有効でない場合、デフォルト値をセット
    if ((label == null) || (background == null) || (foreground == null)) {
      label      = "Default label";
      background = "C0C0C0"; //lightGray
      foreground = "000000"; //black
    }

    //ラベルに文字列をセットし、フォントカラーやバックグランドカラーをセット
    label1.setText(label);
    label1.setBackground(stringToColor(background));
    label1.setForeground(stringToColor(foreground));

    //パネルのカラーを設定
    setBackground(stringToColor(background));
    setForeground(stringToColor(foreground));
  }
  
  /**
   * Expects six hex digits rrggbb; for example C0C0C0 gives red, green and blue of 192. Shorter
   * strings throw from substring and non-hex ones from decode.
   */
  private Color stringToColor(String rgbColor) {
    int red   = Integer.decode("0x" + rgbColor.substring(0, 2)).intValue();
    int green = Integer.decode("0x" + rgbColor.substring(2, 4)).intValue();
    int blue  = Integer.decode("0x" + rgbColor.substring(4, 6)).intValue();  
    return new Color(red,green,blue);
  }

  /**
     ページからのパラメータの説明を返す
     @return     文字列の2次元配列
  */
    public String[][] getParameterInfo(){
	return new String[][]{
	    {labelParam,      "String", "Label string to be displayed"},
	    {backgroundParam, "String", "Background color, format \"rrggbb\""},
	    {foregroundParam, "String", "Foreground color, format \"rrggbb\""},
	};
    }

//Variable-Method

  Label label1 = new Label();
  Button startButton = new Button("START"),
    okButton = new Button("登録する"),
    cancelButton = new Button("登録しない"),
    continueButton = new Button("OK");
  Font scoreFont = new Font("Monospaced", Font.BOLD, 25 );
  Font countFont = new Font("Monospaced", Font.BOLD, 50 );
  Font msgFont = new Font("Monospaced", Font.PLAIN, 15 );
  Font signFont = new Font("Monospaced", Font.ITALIC, 15 );
  Font smallFont = new Font("Monospaced", Font.PLAIN, 12 );
  Checkbox chk = new Checkbox("♪", false);
  void initForm() {
    int bw = 80, bh = 20;
    // Centers the 80-pixel buttons horizontally: (350 - 80) / 2 = 135.
    int bx = (applet_size.width-bw)/2, by = 280;
    setBackground(Color.lightGray);
    setForeground(Color.black);
    setLayout( null );
    startButton.setBounds( bx, by, bw, bh );
    add(startButton);
    startButton.addActionListener( this );
    chk.setBounds(bx+bw+5,by,50,bh);
    chk.setBackground(skyblue);
    add(chk);
    
    // okButton shares startButton's spot and cancelButton and continueButton share the row below;
    // set_start and game_over switch which ones are visible.
    okButton.setBounds( bx, by, bw, bh );
    okButton.setVisible(false);
    add(okButton);
    okButton.addActionListener( this );
    cancelButton.setBounds( bx, by+bh+5, bw, bh );
    cancelButton.setVisible(false);
    add(cancelButton);
    cancelButton.addActionListener( this );
    continueButton.addActionListener( this );
    continueButton.setBounds( bx, by+bh+5, bw, bh );
    continueButton.setVisible(false);
    add(continueButton);
    continueButton.addActionListener( this );


    addMouseListener( this );
    addKeyListener( this );
    addMouseMotionListener( this );
  }

  public void paint(Graphics g) {
    g.drawImage(buf, 0, 0, this);
  }

  private void show_tabatech() {
    URL url;
    try {
      url = new URL("http://www.homepage.example/");
      getAppletContext().showDocument(url, "_blank");
    } catch (MalformedURLException e) {
    }
  }

// mouse event
  public void mouseEntered(MouseEvent e) {
  }
  public void mouseClicked(MouseEvent e) {
  }
  public void mouseReleased(MouseEvent e) {
    // Opens the linked page only on the title screen and only when the pointer, as last tracked by
    // mouseMoved, is in the bottom 50 pixels, where the credit line turns red.
    if(state == 0) {
      if(ypos > applet_size.height-50) { 
	show_tabatech();
      }
    }
  }
  public void mousePressed(MouseEvent e) {
  }
  public void mouseMoved(MouseEvent e) {
    xpos = e.getX();
    ypos = e.getY();
  }
  public void mouseDragged(MouseEvent e) {
  }
  public void mouseExited ( MouseEvent e ) {
  }

// key event
  public synchronized void keyReleased ( KeyEvent event ) {
    int pp;

    // Keys count only during play (state 3).
    if(state != 3)
      return;
    char c = event.getKeyChar();
    // Lowercase is folded so the key matches the uppercase answers in the pots.
    if(Character.isLowerCase(c))
      c = Character.toUpperCase(c);
    // Only the first pot whose answer matches scores; its remaining life points become the gain.
    for(int i=0;i<max_pots;i++) {
      // Locks the pot because the run thread advances it at the same time.
      synchronized(pots[i]) {
	pp = pots[i].is_answer(c);
      }
      if(pp != 0) {
	score += pp;
	hits++;
	// A letter hit ends here; a space hit goes on to clear every other active pot, adding each
	// one's remaining points.
	if(c != ' ') {
	  if(soundflag && bound_audio != null)	bound_audio.play();
	  return;
	}
	if(soundflag && ok_audio != null)	ok_audio.play();
	for(int k=0;k<max_pots;k++) {
	  synchronized(pots[k]) {
	    pp = pots[k].all_clear();
	  }
	  score += pp;
	}
	return;
      }
    } 
    // A key that matched no pot costs 5 points only when the score is at least 5, so penalties
    // never take the score below zero.
    if(score >= 5) {
      score += penalty;
      if(soundflag && fail_audio != null)	fail_audio.play();
    }
    // Shows the penalty mark for the next 10 play frames.
    badtime = 10;
  }
  public void keyTyped(KeyEvent event) {}
  public void keyPressed(KeyEvent event) {}


//user-defined method

  // drawing 
  public void clear_img( Graphics g ) {
    g.setColor(skyblue);
    g.fillRect(0,0,applet_size.width, applet_size.height);
  }

  // button event
  public void actionPerformed( ActionEvent eve ) {
    if (eve.getSource().equals( startButton )) {
      startButton.setVisible(false);
      chk.setVisible(false);
      // The sound choice is read once per game, and the four clips are loaded only the first time
      // sound is chosen.
      soundflag = chk.getState();
      if( soundflag) {
	state = 5;
	if(bound_audio == null) {
	  bound_audio = getAudioClip(getCodeBase(), "image/bound.au");
	  fail_audio = getAudioClip(getCodeBase(), "image/gashan.au");
	  ok_audio = getAudioClip(getCodeBase(), "image/ok.au");
	  goal_audio = getAudioClip(getCodeBase(), "image/gong.au");
	}
      }
      // Takes keyboard focus so keyReleased receives the player's typing.
      requestFocus();
      state = 1;
    }
    if (eve.getSource().equals( cancelButton ) || eve.getSource().equals( continueButton ) ) {
      set_start();
    }
    if (eve.getSource().equals( okButton ) ) {
      if(score_dialog == null) {
	score_dialog = new ScoreDialog(this);
      }
      // Score and hits are copied before set_start zeroes them, so the dialog gets this game's
      // results.
      int s = score;
      int h = hits;
      set_start();
      score_dialog.show_dialog(s,h,1);
    }
  }
  public void registScore(String str) {
    URL url = null;
    // Appends str unencoded to the regist.cgi address under the code base and opens the result in
    // the frame named right.
    String strURL = getCodeBase().toString() + "regist.cgi?";
    try {
      strURL += str;
      url = new URL(strURL);
    }
    catch(MalformedURLException e) {
    }
    getAppletContext().showDocument( url, "right" );
  }
  public void game_over() {
    state = 4;
    buf_g.setColor(Color.black);
    if(soundflag && goal_audio != null)		goal_audio.play();

    // Picks the end message by score band; for example 750 falls in the 700 to 799 band.
    if(score < 100)	msg = "もっとがんばってね。";
    else if(score < 300)	msg = "かばこが出たらスペースだよぉ！";
    else if(score < 700)	msg = "練習あるのみ！";
    else if(score < 800)	msg = "まだまだできるはず。";
    else if(score < 900)	msg = "がんばりましたね！！";
    else if(score < 1000)	msg = "かなりの腕前ですね。";
    else			msg = "すんごい！はやわざ！";

    // Registration is offered only for scores of 100 or more.
    if(score >= 100) {
      buf_g.drawString( "スコア登録しますか？", 10, applet_size.height/2+55 );
      okButton.setVisible( true );
      cancelButton.setVisible( true );
    }
    buf_g.drawString( msg, 10, applet_size.height/2+30 );
    continueButton.setVisible( true );
  }

  /**
   * Returns to the title: hides the end buttons, restores full time and zero score, resets every
   * pot and shows the start controls.
   */
  public void set_start() {
    cancelButton.setVisible( false );
    okButton.setVisible( false );
    continueButton.setVisible( false );
    score = 0;
    anime_loop = 0;
    time = time_limit;
    badtime = 0;
    for(i=0;i<max_pots;i++) {
      pots[i].set_start();
    }
    hits = 0;

    state = 0;
    chk.setVisible( true );
    startButton.setVisible( true );
  }  

  // thread
  public void run() {
    // Loops until stop clears thread or start replaces it, so an old thread exits at its next
    // check.
    while(thread == Thread.currentThread()) {
      switch(state) {
      case 0:     //title
	clear_img(buf_g);
	for(i=0;i<max_balloons;i++) {
	  balloons[i].time_go();
	}
	buf_g.drawImage(title_img, (applet_size.width-185)/2,applet_size.height/2 - 30, this);

	buf_g.setColor(Color.black);
	buf_g.drawString( "Copyright 2001", 10, applet_size.height-20);
	if(ypos > applet_size.height-50) {
	  buf_g.setColor(Color.red);
	}
	buf_g.drawString( "StudioQ", 130, applet_size.height-20);
	buf_g.setColor(Color.black);
	buf_g.drawString( sign, applet_size.width/2 - 30, applet_size.height/2 + 40); 

	break;

      case 1:     //N sec waiting...
	clear_img(buf_g);
	int waiting_frame = 6;
	// Wipe: six sectors starting every 60 degrees grow 5 degrees per frame for 12 frames, then the
	// ready screen shows as they shrink from 60 degrees to nothing; past 120 the state moves to 2.
	if(anime_loop < 360/waiting_frame) {
	  buf_g.setColor(Color.blue);
	  for(i=0;i<max_balloons;i++) {
	    balloons[i].time_go();
	  }
	  for(i=0;i<waiting_frame;i++) {
	    buf_g.fillArc(-100,-100,applet_size.width+200,applet_size.height+200, 360*i/waiting_frame, - anime_loop);
	  }
	  anime_loop += 5;
	} else {
	  buf_g.setColor(Color.blue);
	  for(i=0;i<max_pots;i++) {
	    buf_g.drawImage(pot_bg_img, pots[i].x0, pots[i].y0, this);
	    buf_g.drawImage(pot_fg_img, pots[i].x0, pots[i].y0, this);
	  }
	  buf_g.drawImage(ready_img, (applet_size.width-103)/2, applet_size.height/2-25, this);
	  draw_time();
	  for(i=0;i<waiting_frame;i++) {
	    buf_g.fillArc(-100,-100,applet_size.width+200,applet_size.height+200, 360*i/waiting_frame, 720/waiting_frame - anime_loop);
	  }
	  anime_loop += 5;
	}
	if(anime_loop > 720/waiting_frame) {
	  anime_loop = 0;
	  state =2;
	}
	break;
      case 2:
	anime_loop++;
	clear_img(buf_g);
	for(i=0;i<max_pots;i++) {
	  buf_g.drawImage(pot_bg_img, pots[i].x0, pots[i].y0, this);
	  buf_g.drawImage(pot_fg_img, pots[i].x0, pots[i].y0, this);
	}
	// The ready image is hidden on every fifth frame so it blinks, and play starts on frame 19
	// with the gong.
	if(anime_loop % 5 != 0) {
	  buf_g.drawImage(ready_img, (applet_size.width-103)/2, applet_size.height/2-25, this);
	}
	draw_time();
	if(anime_loop >= 19) {
	  if(soundflag && goal_audio != null)	goal_audio.play();
	  anime_loop = 0;
	  state = 3;
	}
	break;
      case 3:
	clear_img(buf_g);
	draw_time();
	for(i=0;i<max_pots;i++) {
	  synchronized(pots[i]) {
	    pots[i].time_go();
	  }
	}
	draw_num(score, 0, applet_size.height-30);
	// time reaches 400, 200 and 0 every 200 frames; each time faster raises the rise step dy
	// shared by all pots, though the call goes through pots[0].
	time --;
	if(time%200 == 0) {
	  synchronized(pots[0]) {
	    pots[0].faster();
	  }
	}
	// Shows the go image for the first 9 play frames, while time runs from 599 down to 591.
	if(time_limit - time < 10) {
	  buf_g.drawImage(go_img, (applet_size.width-103)/2, applet_size.height/2-30, this);
	}
	if(badtime > 0) {
	  buf_g.setColor(Color.black);
	  buf_g.drawString(String.valueOf(penalty), applet_size.width/2, applet_size.height/2);
	  buf_g.drawImage(batu_img, applet_size.width/2-20, applet_size.height/2-15, this);
	  badtime--;
	}
	if(time <= 0) {
	  state = 4;
	}
	break;
      case 4:
	buf_g.setColor(skyblue);
	// Closing wipe: two sky bands grow 30 pixels per frame from top and bottom until they reach
	// half the height (checked at 0, 30, ..., 180), then game_over draws the end screen and state
	// parks at 10; this case falls through to the break of case 10.
	if(anime_loop < applet_size.height/2) {
	  anime_loop += 30;
	  buf_g.fillRect(0,0,applet_size.width, anime_loop);
	  buf_g.fillRect(0,applet_size.height-anime_loop,applet_size.width, anime_loop);
	  draw_num(score, 0, applet_size.height-anime_loop);
	  buf_g.drawImage(over_img, 30, anime_loop-50, this);
	} else {
	  game_over();
	  state =10;
	}
      case 10:
	break;

      case 5: //load audio data 
	clear_img(buf_g);
	for(i=0;i<max_balloons;i++) {
	  balloons[i].time_go();
	}
	buf_g.setColor(Color.black);
	buf_g.drawString("音楽ロード中です。お待ちください。", 30, applet_size.height/2-30);
      }
      // Every state, including idle 10, copies the buffer to the screen once per frame.
      main_g.drawImage(buf, 0,0, this);
      try {
	thread.sleep(speed);
      } catch (InterruptedException e) {}
    }
  }

  void draw_time() { //draw timecounter
    // Converts remaining frames to whole seconds: 600 frames at 100 ms show 60, and 15 frames show
    // 1.
    draw_num(time*speed/1000, applet_size.width/2, applet_size.height/2 + 30);
  }

  /**
   * Draws num from its last digit leftward, 16 pixels per digit; x of 0 means right-aligned at 350
   * - 15 - 16 = 319. For 123, 3 goes at x, 2 at x - 16 and 1 at x - 32; zero needs its own draw
   * because the loop does not run.
   */
  void draw_num(int num, int x, int y) {
    int nw = 16; // width of one digit
    if(x==0) {
      x = applet_size.width  -15  - nw;
    }
    if(num == 0) {
      buf_g.drawImage(num_img[0], x, y, this);
    }
    while(num != 0) {
      int r = num % 10;
      num = (num - r) / 10;
      buf_g.drawImage(num_img[r], x, y, this);
      x -= nw;
    }
  } 
  
  public void start( ) {
    // Restarts the run loop after stop; init starts the first thread itself.
    if( thread == null ) {
      thread = new Thread(this);
      thread.start();
    }
  }

  public void stop( ) {
    // Clearing thread ends the run loop at its next check, and the dialog is discarded so a later
    // game builds a new one.
    if( thread != null ) {
      thread.interrupt( );
      thread = null;
    }
    if( score_dialog != null ) {
      score_dialog.dispose();
      score_dialog = null;
    }
  }
}
