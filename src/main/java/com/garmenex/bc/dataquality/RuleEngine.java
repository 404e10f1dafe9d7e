/*
 * Decides whether a batch of data points is kept for stale-value generation by evaluating
 * configured rules. staleValueProcessor first collects one value per configured stream name into a
 * context map. It then checks contextual rules against the operational event state: SKIP keeps the
 * batch, INVALID drops it and VALID moves on to correlation rules. The constructor sorts the
 * correlation rules by sequence; each rule's condition, such as {name} > 50, has its placeholders
 * filled from the map and is compared numerically. Matching actions are combined with AND, while a
 * matching SKIP ends evaluation with true.
 */
package com.garmenex.bc.dataquality;

import com.garmenex.bc.dataquality.beans.Contextual;
import com.garmenex.bc.dataquality.beans.Correlation;
import com.garmenex.bc.dataquality.beans.StaleValueConfig;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.OperationalEvents;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleEngine implements Serializable
{
	private static final long serialVersionUID = 2522336707171424456L;

	/**
	 * Action names as they appear in rule configuration, compared case-insensitively.
	 */
	static enum ACTION
	{
		SKIP, VALID, INVALID
	}
	
	transient static private final Logger _log = Logger.getLogger( RuleEngine.class );

	private Set<String> operatorSet = new HashSet<>();
	/**
	 * Trimmed names taken from every correlation rule's comma-separated mnemonics; a condition
	 * placeholder outside this set makes the condition false.
	 */
	private Set<String> operandSet = new HashSet<>();
	/**
	 * Maps a payload name to a second name; payloads whose name is absent, or maps to "yhtime" in
	 * any letter case, are ignored.
	 */
	private Map<String, String> inputDataStreamsInvert;
	private Map<String, Map<String, Object>> dataStreamsConfig;
	/**
	 * Captures the text between braces, e.g. temp from {temp}.
	 */
	private Pattern operandPattern = Pattern.compile("\\{([^}]*)\\}");
	/**
	 * Two-character operators are listed before their one-character prefixes, so <= is matched
	 * whole rather than as <.
	 */
	private Pattern operatorPattern = Pattern.compile("([<][=]|[<]|[=]|[>][=]|[>]|[!][=])");
	private StaleValueConfig svconf;

	public RuleEngine( StaleValueConfig svconf, Map<String, String> inputDataStreamsInvert, Map<String, Map<String, Object>> dataStreamsConfig )
	{
		this.svconf = svconf;
		this.inputDataStreamsInvert = inputDataStreamsInvert;
		this.dataStreamsConfig = dataStreamsConfig;

		// Sorts the configuration's own list in place, so processCorrelation visits rules in
		// ascending sequence.
		this.svconf.getRules().getCorrelation().sort( Comparator.comparingInt( x -> x.getSequence() ) );
		
		this.svconf.getRules().getCorrelation().forEach( c -> {
			String[] mnemonic = c.getMnemonics().split( "," );
			for( int i = 0; i < mnemonic.length; i++ )
				this.operandSet.add( mnemonic[i].trim() );
		} );
		
		this.operatorSet.add( "<" );
		this.operatorSet.add( "<=" );
		this.operatorSet.add( "=" );
		this.operatorSet.add( ">=" );
		this.operatorSet.add( ">" );
		this.operatorSet.add( "!=" );
	}

	/**
	 * Returns true to keep the batch and false to drop it; the context map is built before the
	 * contextual decision, even when that decision leaves it unused.
	 */
	public boolean staleValueProcessor( Map<Long, List<DataPayload>> inputpayloads, OperationalEvents bcEvents )
	{

		Map<String, String> ctxMap = new HashMap<String, String>();

		fillContextMap( ctxMap, inputpayloads );

		switch( processContext( bcEvents ) )
		{
		case SKIP:
			// return true and cover packet for stale value generation.
			return true;
		case INVALID:
			// Drop packet
			return false;
		case VALID:
			return processCorrelation( ctxMap );
		}
		// return true and cover packet for stale value generation.
		return true;
	}

	private void fillContextMap( Map<String, String> ctxMap, Map<Long, List<DataPayload>> inputpayloads )
	{
		// Every list under every timestamp is scanned. When a name appears more than once, the
		// value visited last overwrites the earlier ones, so the result follows the iteration
		// order of inputpayloads.
		inputpayloads.entrySet().stream().map( Map.Entry::getValue ).forEach( v -> v.stream().filter( d -> this.inputDataStreamsInvert.containsKey( d.getNm() ) && !"yhtime".equalsIgnoreCase( this.inputDataStreamsInvert.get( d.getNm() ) ) ).forEach( dp -> {
			Map<String, Object> dtPayload = this.dataStreamsConfig.get( dp.getNm() );
			// A stream without a non-empty entry in dataStreamsConfig contributes no value, so
			// conditions that name it resolve to false.
			if( dtPayload != null && !dtPayload.isEmpty() )
			{
				ctxMap.put( dp.getNm(), dp.getVal() );
			}
		} ) );
	}

	private boolean processCorrelation( Map<String, String> ctxMap )
	{

		boolean result = true;

		// A rule that throws is logged and treated as not matching, and the loop goes on to the
		// next rule.
		for( Correlation c : this.svconf.getRules().getCorrelation() )
		{
			try
			{
				if( reationalOperator( c.getCondition(), ctxMap ) )
				{

					// One matching INVALID or unknown action turns the result false, unless a
					// later matching SKIP returns true first.
					if( !c.getAction().equalsIgnoreCase( ACTION.SKIP.toString() ) )
					{
						result &= performAction( c.getAction() );
					}
					else
					{
						return true;
					}
				}

			}
			catch( Exception ex )
			{
				if( _log.isDebugEnabled() ) 
					_log.error( "RuleEngine -correlationProcess() -Message: Exception occured while correlation processing. -Error:" + ex.getMessage(), ex );
				else
					_log.error( "RuleEngine -correlationProcess() -Message: Exception occured while correlation processing. -Error:" + ex.getMessage() );	
			}

		}

		// Stays true when no rule matched.
		return result;

	}

	private ACTION processContext( OperationalEvents bcEvents )
	{
		for( Contextual c : this.svconf.getRules().getContextual() )
		{
			// The first BC_OE rule whose value equals the event state as text decides; a matching
			// rule with an unrecognised action is passed over.
			if( "BC_OE".equalsIgnoreCase( c.getMnemonics() ) && String.valueOf( bcEvents.getState() ).equalsIgnoreCase( c.getValue() ) )
			{
				if( c.getAction().equalsIgnoreCase( ACTION.VALID.toString() ) )
				{
					return ACTION.VALID;
				}
				else if( c.getAction().equalsIgnoreCase( ACTION.INVALID.toString() ) )
				{
					return ACTION.INVALID;
				}
				else if( c.getAction().equalsIgnoreCase( ACTION.SKIP.toString() ) )
				{
					return ACTION.SKIP;

				}
			}
		}

		// With no decision the batch is kept.
		return ACTION.SKIP;
	}

	// [<=, <, =, >=, >, !=]
	private boolean reationalOperator( String expression, Map<String, String> contextQMap ) throws Exception
	{
		Matcher matcher = this.operandPattern.matcher( expression );

		while( matcher.find() )
		{
			// A placeholder must be a known operand and present in the context; otherwise the
			// condition is false without evaluation.
			Optional<String> s = this.operandSet.stream().filter( str -> str.equals( matcher.group( 1 ) ) ).findFirst();
			if( !s.isPresent() )
			{
				_log.error( "RuleEngine -relationalOperator() -Message: Unable to validate condition string, Context not resolved -QueryParams:" + contextQMap.toString() + " -Query:" + expression );
				return false;

			}
			if( !contextQMap.containsKey( s.get() ) )
			{
				_log.error( "RuleEngine -relationalOperator() -Message: Context not resolved -QueryParams:" + contextQMap.toString() + " -Query:" + expression + " -Key:" + s.get() );

				return false;
			}
			// replace swaps every occurrence of the placeholder, while the matcher keeps scanning
			// the original text.
			expression = expression.replace( "{" + matcher.group( 1 ) + "}", contextQMap.get( s.get() ) );

		}

		Matcher matcher1 = this.operatorPattern.matcher( expression );

		String operator = "";
		double result = 0;
		// The last operator found decides. Operands are the text on either side, so "72.5 > 50"
		// gives 72.5 and 50, a difference of 22.5, and > is true. Non-numeric text throws
		// NumberFormatException, which processCorrelation logs.
		while( matcher1.find() )
		{
			Optional<String> s = this.operatorSet.stream().filter( str -> str.equals( matcher1.group( 1 ) ) ).findFirst();

			if( !s.isPresent() )
			{
				_log.error( "RuleEngine -relationalOperator() -Message: Unable to validate condition string, Context not resolved -QueryParams:" + contextQMap.toString() + " -Query:" + expression );
				return false;

			}

			operator = s.get();

			double op1 = Double.parseDouble( expression.split( matcher1.group( 1 ) )[0].trim() );
			double op2 = Double.parseDouble( expression.split( matcher1.group( 1 ) )[1].trim() );

			// Each comparison reduces to the sign of op1 - op2, so = and != depend on an exact
			// zero difference.
			result = op1 - op2;

		}

		if( operator.equals( "=" ) )
		{

			return result == 0;
		}
		else if( operator.equals( "!=" ) )
		{
			return result != 0;
		}
		else if( operator.equals( ">" ) )
		{
			return result > 0;
		}
		else if( operator.equals( ">=" ) )
		{
			return result >= 0;
		}
		else if( operator.equals( "<" ) )
		{
			return result < 0;
		}
		else if( operator.equals( "<=" ) )
		{
			return result <= 0;
		}

		// A condition without any operator leaves operator empty and yields false.
		return false;
	}

	public boolean containsName( Set<String> mnemnonics, final String pattern )
	{
		// Expects names stored with their braces, e.g. {temp} for the pattern temp.
		return mnemnonics.stream().anyMatch( o -> o.equals( "{" + pattern + "}" ) );
	}

	public boolean performAction( String act )
	{
		// Action names other than VALID or SKIP count as a drop.
		if( ACTION.INVALID.toString().equalsIgnoreCase( act ) )
			return false;
		else if( ACTION.VALID.toString().equalsIgnoreCase( act ) || ACTION.SKIP.toString().equalsIgnoreCase( act ) )
			return true;
		return false;
	}

}
