/*
 * Models one pot that spawns a letter balloon at random, lifts it and drops it back, and scores a
 * key that hits it. The game calls time_go each play frame and is_answer or all_clear on key
 * releases; point is both the balloon's remaining life and what a hit earns. Spawn rate freq and
 * rise step dy are static, so all pots share them.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

class Pots {
	int x0, y0, y;
	int abc_idx = -1;
	char answer;
	int max_char;
	String quiz;
	int point = 0;
	Random random;
	static String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
	static Graphics g;
	static MojiTataki parent;
	int ok_loop = 0;
	int buruburu = 0;
	int pre_point;
  
  static int dy, freq;

    
	Pots(int x0, int y0, String quiz, int seed) {
		this.x0 = x0;
		this.y0 = y0;
		this.quiz = quiz;
		max_char = quiz.length();
		random = new Random(seed);
	}
	
	public void set_init(Graphics g, MojiTataki parent) {
		this.g = g;
		this.parent = parent;
	}

	public void set_quiz()
	{
		// A space in quiz maps to index 26 of abc, the blank balloon image.
		answer = quiz.charAt(Math.abs(random.nextInt()) % max_char);
		abc_idx = abc.indexOf(answer);
		y = y0 + 30;
		point = 20; //ballon life
	}

	public void set_start()
	{
		answer = '0';
		point = 0; //ballon life
		ok_loop = 0;
	    dy = 10;
		freq = 30;
	}

  public void more() {
	if(freq > 3) {
		freq --;
	}
  }
  public void faster() {
    dy ++;
  }

	public void time_go()
	{
		if(point <= 0) {
			g.drawImage(parent.pot_bg_img, x0, y0, parent); //cls
			if(ok_loop > 0) {
				for(int i=0;i<2;i++) {
				g.drawImage(parent.onpu_img, x0+30+4*ok_loop*i, y0+10-ok_loop*15+Math.abs(i-1)*20, parent);
				}
				g.setColor(Color.black);
				g.drawString( String.valueOf(pre_point), x0-ok_loop*4, y0-ok_loop*5);
				ok_loop++;
				if(ok_loop > 15)
					ok_loop = 0;
				g.drawImage(parent.pot_fg_img, x0, y0, parent);
			} else {
				g.drawImage(parent.pot_fg_img, x0, y0, parent);
				// Spawns with a chance of roughly one in freq per idle frame; quick hits lower
				// freq down to 3.
				if(random.nextInt() % freq == 0) {
                    set_quiz();
				}
				return;
			}
		} else {

			// Shakes the pot by 5 pixels on alternate frames while the balloon is below the pot
			// top.
			if(buruburu == 0 && y > y0) {
			    buruburu = 5;
			} else {
			    buruburu = 0;
			}
			g.drawImage(parent.pot_bg_img, x0+buruburu, y0, parent);
			g.drawImage(parent.balloon_img, x0+5, y, parent);
			g.drawImage(parent.abc_img[abc_idx], x0+20, y+15, parent);
			g.drawImage(parent.pot_fg_img, x0+buruburu, y0, parent);
			
			point--;
			// With dy 10 the balloon rises while point stays above 20 - 9 = 11, which is 8 frames
			// of 10 pixels, then falls; once below its start it loses its remaining life as a
			// miss.
			if(point > 20 - 90/dy ) {
				y -= dy;
			} else if(y > y0 + 30) {
				point = 0;
			} else {
			    y += dy;
			}
		}
	}

	public int is_answer(char c) {
		if(point == 0)
			return 0;
		if(c != answer) {
			return 0;
		}
		return good_answer();
	}

	public int all_clear() {
		if(point == 0)
			return 0;
		return good_answer();
	}

	public int good_answer() {
			abc_idx = -1;
			answer  = ' ';
			pre_point = point;
			// Hits with more than 10 life left make new balloons appear more often in every pot.
			if(pre_point > 10) {
				more();
			}
			point = 0;
			ok_loop = 1;
			return pre_point;
	}
}
