/**
 * Title-screen sprite that each time_go call moves up 10 pixels, sways by a sine of theta, wraps
 * to the bottom past -30 and draws.
 */
class Balloon {
	int x0, x, y;
	int amp = 50;
	double theta;
	static MojiTataki parent;
	
	Balloon(int x0, int y, int theta) {
		this.x0 = x0;
		this.y = y;
		this.theta = theta;
	}
  
	public void time_go() {
		if( y < -30 ) {
			y = parent.applet_size.height;
		}
		y -= 10;
		theta += 1;
		x = x0 + (int)(amp * Math.sin(2.0 * Math.PI * theta / 100));
		parent.buf_g.drawImage(parent.balloon_img,x,y, parent);
	}

	public void set_init(MojiTataki parent) {
		this.parent = parent;
	}

}
