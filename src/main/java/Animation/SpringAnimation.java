/*
 * Computes a normalized spring response for use as an easing curve: GetInterpolation gives 0 at T
 * = 0 and settles toward 1. Set, or field writes followed by Init, derive the decay rate Beta and
 * the angular frequencies. These choose between the underdamped, critically damped and overdamped
 * formulas. DurationForEpsilon estimates when the decay envelope drops below a threshold.
 */
package Animation;

public class SpringAnimation  
{	
//	Stiffness	―	Spring stiffness constant.			//弹簧的刚性
	public double Stiffness;
//	Damping	    ―	Damping ratio.						//阻尼系数
	public double Damping;
//	Mass	    ―	Damping mass.						//阻尼的质量
	public double Mass;    
//	初速度ˉ
	public double InitialVelocity;
	private double X = -1;
	
	public boolean AllowsOverdamping;
	
	private double Omega0;														//固有角频率      
	private double Omega1;  
	private double Omega2;  
	private double Beta;
	
	public SpringAnimation() 
	{
		AllowsOverdamping = false;
	}
	
	public SpringAnimation(double Damping, double Mass, double Stiffness, double InitialVelocity) 
	{
		Set(Damping, Mass, Stiffness, InitialVelocity, false);
	}
	
	public SpringAnimation(double Damping, double Mass, double Stiffness, double InitialVelocity, boolean AllowsOverdamping) 
	{
		Set(Damping, Mass, Stiffness, InitialVelocity, AllowsOverdamping);
	}
	
	public void Init() 
	{
		Beta = Damping / (2 * Mass);
		Omega0 = Math.sqrt(Stiffness / Mass);
		// Omega1 is NaN when overdamped and Omega2 is NaN when underdamped; each is read only in
		// the branch where it is real.
		Omega1 = Math.sqrt((Omega0 * Omega0) - (Beta * Beta));
		Omega2 = Math.sqrt((Beta * Beta)  - (Omega0 * Omega0));
		X = -1;
		// Capping Beta at Omega0 selects the critical formula. For example, Damping 1000, Mass 8
		// and Stiffness 1000 give Beta 62.5, which exceeds Omega0 ≈ 11.18 and is capped.
		if (!AllowsOverdamping && Beta > Omega0) 
		{
			Beta = Omega0;
		}
	}

	public void Set(double Damping, double Mass, double Stiffness, double InitialVelocity) 
	{
		Set(Damping, Mass, Stiffness, InitialVelocity, false);
	}
	
	public void Set(double Damping, double Mass, double Stiffness,double InitialVelocity, boolean AllowsOverdamping)
	{
		this.Damping = Damping;
		this.Mass = Mass;
		this.Stiffness = Stiffness;
		this.InitialVelocity = InitialVelocity;
		this.AllowsOverdamping = AllowsOverdamping;
		Init();
	}
	
	public double GetInterpolation(final double T) 
	{
		double V = InitialVelocity;
		// At T = 0 every branch gives -X + X = 0; Scroller passes its progress, from 0 to 1, as T.
		double Envelope = Math.exp(-Beta * T);
		
		double Oscillation;
		if (Beta < Omega0) 
		{
			Oscillation= (-X + Envelope*((X * Math.cos(Omega1*T)) + (((Beta*X) + V)/Omega1) * Math.sin(Omega1*T)));
		} 
		else if (Beta == Omega0) 
		{
			Oscillation= (-X + Envelope*(X + ((Beta*X) + V)*T));
		} 
		else 
		{
			Oscillation= (-X + Envelope*((X * Math.cosh(Omega2*T)) + (((Beta*X) + V)/Omega2) * Math.sinh(Omega2*T)));
		}
		
		return Oscillation;
	}
	
	/**
	* 阻尼运动的振动持续时间
	* Epsilon：振动位置的目标界限，对于弹簧拉伸最好到很小的值，比如0.0001.0
	* 当弹簧阻尼动画从初位置向末位置拉伸，点上的位置就由振动幅度所决定的增量逐渐地靠近且永远不会碰到目标位置
	* @param Epsilon     Positional stopping target threshold. A "normalized" distance from the end position
	*                     value at which we consider the spring at rest. Must be > 0.
	*/
	public double DurationForEpsilon(final double Epsilon) 
	{
		// Uses the uncapped Beta from the fields and steps T by 0.1 from 0.25. For Damping 12,
		// Mass 1 and Epsilon 0.0001, the loop needs e^(-6T) < 0.0001, which stops it at about T =
		// 1.55.
		double Beta = this.Damping / (2.0D * this.Mass);
		double T= 0.25D;
		
		for (; Math.exp(-Beta * T) >= Epsilon; T += 0.1D);
		
		return T;
	}
}
