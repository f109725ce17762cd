/*
 * A four-function integer calculator screen run as a small state machine. Each button handler
 * reads State, updates the shared fields Op, PrevVal, NewVal and Error, then calls UpdateDisplays,
 * which renders TvFlags and TvDisplay from those fields. Compute does the arithmetic and switches
 * State to State_Error on overflow or division by zero; once in that state, only the clear button
 * leaves it. onCreate must run before any handler, since it binds the views and sets the starting
 * state.
 */
package nl.evlemex.calculator;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CalculatorActivity extends Activity {
	
	// states
	static final int State_ShowPrevAnswer = 11;
	static final int State_EnteringNum1 = 12;
	static final int State_EnteredOp = 13;
	static final int State_EnteringNum2 = 14;
	static final int State_Error = 15;
	/**
	 * Holds one of the five State_ codes; every switch on it sends any other value to State_Error.
	 */
	int State; // variant. Either one of the above
	
	// operators
	static final int OpAdd = 21;
	static final int OpMin = 22;
	static final int OpMul = 23;
	static final int OpDiv = 24;
	static final int OpDontCare = 25;
	/**
	 * OpDontCare means no operator is pending; onButAnswerClick only repeats a computation from
	 * State_ShowPrevAnswer when Op is one of the four real operators.
	 */
	int Op;
	
	// values
	static final int Val_DontCare = -1;
	/**
	 * Text shown in TvFlags while in State_Error; handlers reset it to Str_DontCare on each normal
	 * step.
	 */
	String Error;
	/**
	 * PrevVal is the first operand while an operator is pending, and after = it holds the second
	 * operand for repeats; NewVal is the number being typed or the last answer.
	 */
	int PrevVal, NewVal;
	
	static final String Str_DontCare = "???";
	public String StateStr( int state) {
		String s;
		switch( state ) {
			case State_ShowPrevAnswer:	{s = "ShPrAn"; break; }
			case State_EnteringNum1:	{s = "EnNu1"; break; }
			case State_EnteredOp:		{s = "EnOp"; break; }			
			case State_EnteringNum2:	{s = "EnNu2"; break; }			
			case State_Error:			{s = "Error"; break; }
			default:					{s = "<state?>"; break; }
		}
		return s;
	}
	
	public String OpStr( int op) {
		String s;
		switch( op ) {
		case OpAdd: {s="+"; break; }
		case OpMin: {s="-"; break; }
		case OpMul: {s="x"; break; }
		case OpDiv: {s="/"; break; }
		default: 	{s="<op?>"; break; }
		}
		return s;
	}
	
	/**
	 * Walks the string from its last character to its first, prepending each one and putting a
	 * blank before every third digit from the right, but not before a leading '-'. For example
	 * "-1234567" gives "-1 234 567", and "-123" gives "-123", not "- 123".
	 */
	public String Group( String s ) {
		String res = "";
		int p = s.length()-1;
		for( int i=0; i<s.length(); i++ ) {
			if( i % 3 == 0  &&  i > 0  &&  s.charAt(p) != '-')
				res = " " + res; // insert blank between digits
			// copy next digit 1-by-1 (p--)
			res = s.charAt(p) + res; // latest digit goes first
			p--; // copy next digit
		}
		return res;
	}
	
	/**
	 * While typing the second number, TvFlags shows the first operand and the operator. In
	 * State_EnteredOp the first operand stays in the main display until a digit arrives. Debug is
	 * always empty, so it adds nothing to the flags text.
	 */
	public void UpdateDisplays( ) {
		String Debug;
		Debug = "";
		switch( State ) {
		case State_ShowPrevAnswer : {
			TvFlags.setText( Debug );
			TvDisplay.setText( Group( Integer.toString(NewVal) ) );
			break;
		}
		case State_EnteringNum1 : {
			TvFlags.setText( Debug );
			TvDisplay.setText( Group( Integer.toString(NewVal) ) );
			break;
		}
		case State_EnteredOp : {
			TvFlags.setText( Debug + Integer.toString( PrevVal ) + " " + OpStr(Op) );
			TvDisplay.setText( Group( Integer.toString( PrevVal ) ) );
			break;
		}
		case State_EnteringNum2 : {
			TvFlags.setText( Debug + Integer.toString( PrevVal ) + " " + OpStr(Op) );
			TvDisplay.setText( Group( Integer.toString( NewVal ) ) );
			break;
		}
		case State_Error: {
			TvFlags.setText (Debug + Error);
			TvDisplay.setText( "Error" );
			break;
		}
		default: {
			State = State_Error;
			Error = "Oops: Unknown state in UpdateDisplays";
			TvFlags.setText (Debug + Error);
			TvDisplay.setText( "Error" );
			break;
		}
		}
	}
	
    /**
     * Created when the activity object is constructed, before onCreate, so Beep can be called as
     * soon as onCreate starts.
     */
    ToneGenerator Tone = new ToneGenerator( AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME );
    
    /**
     * Plays a 100 ms beep, used as the signal that a key was refused.
     */
    public void Beep() {
		Tone.startTone( ToneGenerator.TONE_PROP_BEEP, 100 );
    }
	
    /**
     * Works in long so that an int overflow shows up as a value outside the int range and is not
     * silently wrapped. On failure it sets State and Error and returns Val_DontCare (-1). For that
     * reason, callers assign their next State before calling, so the error state is not
     * overwritten.
     */
    public int Compute( int val1, int op, int val2 ) {
		long res_64;
		int res;
		
		switch( op ) {
		case OpAdd: {
			res_64 = (long) val1 + val2;
			if( res_64 >= Integer.MIN_VALUE  &&  res_64 <= Integer.MAX_VALUE ) {
				res = (int) res_64;
				break;
			} else {
				State = State_Error;
				Error = "Overflow on addition";
				res = Val_DontCare;
				break;
			}
		}
		case OpMin: {
			res_64 = (long) val1 - val2;
			if( res_64 >= Integer.MIN_VALUE  &&  res_64 <= Integer.MAX_VALUE ) {
				res = (int) res_64;
				break;
			} else {
				State = State_Error;
				Error = "Overflow on substraction";
				res = Val_DontCare;
				break;
			}
		}
		case OpMul: {
			res_64 = (long) val1 * val2;
			if( res_64 >= Integer.MIN_VALUE  &&  res_64 <= Integer.MAX_VALUE ) {
				res = (int) res_64;
				break;
			} else {
				State = State_Error;
				Error = "Overflow on multiplication";
				res = Val_DontCare;
				break;
			}
		}
		case OpDiv: {
			if( val2 == 0 ) {
				State = State_Error;
				Error = "Division by zero error";
				res = Val_DontCare;
				break;
			} else if( val1 == Integer.MIN_VALUE  &&  val2 == -1 ) {
				State = State_Error;
				Error = "Overflow on division";
				res = Val_DontCare;
				break;
			} else {
				// Java int division truncates toward zero, so 7 / 2 is 3 and -7 / 2 is -3.
				res = val1 / val2;
				break;
			}
		}
		default: {
			State = State_Error;
			Error = "Oops: Unknown operand in Compute";
			res = Val_DontCare;
			break;
		}
		}
		return res;
    }
    
    Button ButDig0, ButDig1, ButDig2, ButDig3, ButDig4, ButDig5, ButDig6, ButDig7, ButDig8, ButDig9;
	Button ButClr;
	Button ButOpMul, ButOpDiv, ButOpAdd, ButOpMin;
    Button ButSign, ButAnswer;
    TextView TvFlags, TvDisplay;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Beep(); // welcome!
        
        // find all relevant items in xml screen definition
        TvFlags = findViewById(R.id.TvFlags);
        TvDisplay = findViewById(R.id.TvDisplay);
        ButDig0 = findViewById( R.id.ButDig0 );
        ButDig1 = findViewById( R.id.ButDig1 );
        ButDig2 = findViewById( R.id.ButDig2 );
        ButDig3 = findViewById( R.id.ButDig3 );
        ButDig4 = findViewById( R.id.ButDig4 );
        ButDig5 = findViewById( R.id.ButDig5 );
        ButDig6 = findViewById( R.id.ButDig6 );
        ButDig7 = findViewById( R.id.ButDig7 );
        ButDig8 = findViewById( R.id.ButDig8 );
        ButDig9 = findViewById( R.id.ButDig9 );
        ButClr = findViewById( R.id.ButClr );
        ButOpMul = findViewById( R.id.ButOpMul );
        ButOpDiv = findViewById( R.id.ButOpDiv );
        ButOpAdd = findViewById( R.id.ButOpAdd );
        ButOpMin = findViewById( R.id.ButOpMin );
        ButSign = findViewById( R.id.ButSign );
        ButAnswer = findViewById( R.id.ButAnswer );
        
        // determine display height to scale text size
        Display display = getWindowManager().getDefaultDisplay();
    	int displayheight = display.getHeight();
    	// The screen is split into five rows, with button text at 70% of a row. For a 1000 px
    	// display, rowheight is 200 and fontsize is 140, so TvFlags gets 28 px and TvDisplay gets
    	// 91 px.
    	int rowheight = displayheight / 5;
    	int fontsize = rowheight * 70 / 100;
    	
    	// set font size (in pixels) on flags and display as well as fixed numbers and buttons
        TvFlags.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize * 20/100 );
        TvDisplay.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize * 65/100 );
        ButDig0.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig1.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig2.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig3.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig4.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig5.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig6.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig7.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig8.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButDig9.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButClr.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButOpMul.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButOpDiv.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButOpAdd.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButOpMin.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButSign.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        ButAnswer.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        
        // initialize all state variables
        State = State_ShowPrevAnswer;
        Op = OpDontCare;
        PrevVal = Val_DontCare;
        NewVal = 0;
        UpdateDisplays();
    }
    
    
	public void onButClrClick( View v ) {
		// always allowed.
		// go to ShowPrevAnswer and show zero
        State = State_ShowPrevAnswer;
        Op = OpDontCare;
        PrevVal = Val_DontCare;
        NewVal = 0;
		UpdateDisplays();
	}
	
	/**
	 * The digit is parsed from the button's label, so each digit button's text must be a single
	 * digit. For a negative NewVal the digit is subtracted, so the sign is kept: -12 followed by 3
	 * gives -123. The result is built in long so it can be range-checked before it is narrowed to
	 * int.
	 */
	public void onButDigClick( View v ) {
		Button b = (Button) v;
		int digitpressed = Integer.parseInt( b.getText().toString() );
		long appendedval = NewVal * 10L + ( NewVal < 0 ? -digitpressed : digitpressed );
		switch( State ) {
		case State_ShowPrevAnswer: {
			State = State_EnteringNum1;
			Error = Str_DontCare;
			Op = OpDontCare;
			PrevVal = Val_DontCare;
			// The first digit after an answer replaces the answer and does not append to it.
			NewVal = digitpressed;
			break;
		}
		case State_EnteringNum1 : {
			State = State_EnteringNum1;
			Error = Str_DontCare;
			Op = OpDontCare;
			PrevVal = Val_DontCare;
			if( appendedval >= Integer.MIN_VALUE  &&  appendedval <= Integer.MAX_VALUE )
				NewVal = (int)appendedval;
			else
				Beep(); // no digit entering, overflow could occur
			break;
		}
		case State_EnteredOp: {
			State = State_EnteringNum2;
			Error = Str_DontCare;
			// PrevVal and Op stay as set by OpClick; this digit starts the second operand.
			NewVal = digitpressed;
			break;
		}
		case State_EnteringNum2: {
			State = State_EnteringNum2;
			Error = Str_DontCare;
			if( appendedval >= Integer.MIN_VALUE  &&  appendedval <= Integer.MAX_VALUE )
				NewVal = (int) appendedval;
			else
				Beep(); // no digit entering, overflow could occur
			break;
		}
		case State_Error: {
			Beep(); // BooBoo: no digit entering
			break;
		}
		default: {
			Error = "Oops: Unknown state in onButDigClick";
			State = State_Error;
			break;
		}
		}
		UpdateDisplays();
	}
	
	/**
	 * Does not refresh the screen itself; each onButOp...Click wrapper calls UpdateDisplays
	 * afterwards.
	 */
	public void OpClick( int op ) {
		switch( State ) {
		case State_ShowPrevAnswer: {
			State = State_EnteredOp;
			Error = Str_DontCare;
			Op = op;
			PrevVal = NewVal;
			break;
		}
		case State_EnteringNum1: {
			State = State_EnteredOp;
			Error = Str_DontCare;
			Op = op;
			PrevVal = NewVal;
			break;
		}
		// Pressing another operator before any digit only swaps the pending operator.
		case State_EnteredOp: {
			State = State_EnteredOp;
			Error = Str_DontCare;
			Op = op; // change op
			break;
		}
		case State_EnteringNum2: {
			State = State_EnteringNum2; // remain editing
			Error = Str_DontCare;
			// Chains calculations: with 2 + 3 entered, pressing x stores 5 in PrevVal and makes x
			// the pending operator. If Compute fails, State is already State_Error and PrevVal is
			// -1.
			PrevVal = Compute( PrevVal, Op, NewVal ); // continue to next computation
			Op = op; // new op
			break;
		}
		case State_Error: {
			Beep(); // BooBoo
			break;
		}
		default: {
			Error = "Unknown state in OpClick";
			State = State_Error;
			break;
		}
		}
	}
	
	public void onButOpAddClick( View v ) {
		OpClick( OpAdd );
		UpdateDisplays();
	}
	
	public void onButOpMinClick( View v ) {
		OpClick( OpMin );
		UpdateDisplays();
	}
	
	public void onButOpMulClick( View v ) {
		OpClick( OpMul );
		UpdateDisplays();
	}
	
	public void onButOpDivClick( View v ) {
		OpClick( OpDiv );
		UpdateDisplays();
	}
	
	/**
	 * In State_ShowPrevAnswer, negating moves to State_EnteringNum1, so later digits append to the
	 * negated value. Negating Integer.MIN_VALUE in int gives Integer.MIN_VALUE again.
	 */
	public void onButSignClick( View v ) {
		switch( State ) {
		case State_ShowPrevAnswer: {
			State = State_EnteringNum1;
			Error = Str_DontCare;
			NewVal = -NewVal;
			break;
		}
		case State_EnteringNum1: {
			State = State_EnteringNum1;
			Error = Str_DontCare;
			NewVal = -NewVal;
			break;
		}
		case State_EnteredOp: {
			Beep(); // BooBoo
			break;
		}
		case State_EnteringNum2: {
			State = State_EnteringNum2;
			Error = Str_DontCare;
			NewVal = -NewVal;
			break;
		}
		case State_Error: {
			Beep(); // BooBoo
			break;
		}
		default: {
			State = State_Error;
			Error = "Unknown state in onButSignClick";
			break;
		}
		}
		UpdateDisplays();
	}
	
	public void onButAnswerClick( View v ) {
		switch( State ) {
		case State_ShowPrevAnswer: {
			// Only reached with a real Op after a full a op b = sequence; after clear or a plain
			// typed number, Op is OpDontCare and = does nothing.
			if( Op == OpAdd  ||  Op == OpMin  ||  Op == OpMul  ||  Op == OpDiv ) {
				// reentered to compute again without changing op
				State = State_ShowPrevAnswer;
				Error = Str_DontCare;
				// Repeats the last operation with the stored second operand: after 10 - 3 = 7,
				// this computes 7 - 3 = 4.
				NewVal = Compute( NewVal, Op, PrevVal );
			}
			break;   
		}
		case State_EnteringNum1: {
			// A number typed with no operator simply becomes the shown answer; Op stays
			// OpDontCare.
			State = State_ShowPrevAnswer;
			Error = Str_DontCare;
			break;
		}
		case State_EnteredOp: {
			// compute answer with NewVal = PrevVal (two identical operands)
			State = State_ShowPrevAnswer;
			Error = Str_DontCare;
			// OpClick copied NewVal into PrevVal, so both operands are equal: 5 x = gives 25.
			// PrevVal still holds 5, so pressing = again gives 125.
			NewVal = Compute( PrevVal, Op, NewVal );
			break;
		}
		case State_EnteringNum2: {
			// compute answer with val to operate throughout sequence
			State = State_ShowPrevAnswer;
			Error = Str_DontCare;
			// The second operand is kept in PrevVal so that pressing = again reuses it. For
			// example, 10 - 3 = shows 7, and a second = computes 7 - 3 = 4.
			int temp = NewVal; // save NewVal
			NewVal = Compute( PrevVal, Op, NewVal );
			PrevVal = temp;
			break;
		}
		case State_Error: {
			Beep(); // BooBoo
			break;
		}
		default: {
			State = State_Error;
			Error = "Unknown state in onButAnswerClick";
			break;
		}
		}
		UpdateDisplays();
	}
	
}
