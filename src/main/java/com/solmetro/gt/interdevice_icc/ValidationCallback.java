package com.solmetro.gt.interdevice_icc;

/**
 * Interface to send intermediate validation callback from the calling application
 * mapping to the validation callback.
 *
 */
public interface ValidationCallback
{
	enum ValidationResult
	{
		/**
		 * Only Success lets activation continue. Either failure ends it with error 107 in
		 * confirmUserValidation.
		 */
		Success,
		Failure_UserCancelled,
		Failure_CodeMisMatch
	}
	/* 
	 *If during the exchange of values during a subcontainer activation, the 
	 *user has to validate the values before this side can continue, the result 
	 *needs to be sent back using this function.
	 *@param userValidationCode The code entered from the user
	 *@param result The result of the userValidation
	 */
	void onValidationResult(String userValidationCode, ValidationResult result);
}
